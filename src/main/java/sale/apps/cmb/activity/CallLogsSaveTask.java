/*
 * Stores the selected call-log entries marked favorite through MessageDao.saveMessage on a
 * background thread, then closes the activity with a result code. Each saved Contact carries the
 * current date as its phone, the current time as its address, the entry's name, and "call" as its
 * email.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;

import sale.apps.cmb.database.MessageDao;
import sale.apps.cmb.model.Contact;
import sale.apps.cmb.model.DraftContact;
import sale.apps.cmb.util.Utils;

public class CallLogsSaveTask extends AsyncTask {
    final CallLogsActivity activity;
    private ArrayList selectedItems;
    public CallLogsSaveTask(CallLogsActivity activity,ArrayList items) {
        this.activity = activity;
        selectedItems=items;
    }


    /**
     * The DAO results are ANDed, so one false makes the total false but the loop keeps saving the
     * remaining items; results true, false, true give false. An empty list or a list with no
     * favorites yields true. An exception, such as an item that is not a DraftContact, ends the
     * loop with false.
     */
    protected Boolean saveCalls(Void... params) {
        boolean success = true;
        try {
            // One Contact variable is reused, but a new object is built for each saved item.
            Contact contact;
            for (int i = 0; i < selectedItems.size(); i++) {
                if(((DraftContact) selectedItems.get(i)).isFavorite()) {
                    contact=new Contact();
                    contact.setPhone(Utils.getCurrentDate());
                    contact.setAddress(Utils.getCurrentTime());
                    contact.setName(((DraftContact) selectedItems.get(i)).getName());
                    contact.setEmail("call");
                    success &= MessageDao.saveMessage(activity.context, contact);
                }
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    protected void onSaved(Boolean result) {

        // RESULT_OK is set only when every entry was saved, so the caller can tell a failed save
        // apart.
        if(activity.context != null) {
            super.onPostExecute(result);
            activity.progressDialog.dismiss();
            activity.setResult(result ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveCalls((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onSaved((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        activity.progressDialog.show();
    }
}
