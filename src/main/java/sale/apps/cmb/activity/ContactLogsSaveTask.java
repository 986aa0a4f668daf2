/*
 * Saves the selected contact-log entries marked favorite through MessageDao.saveMessage on a
 * background thread, then finishes the activity with a result code. Each saved Contact holds the
 * current date in its phone field, the current time in its address field, the entry's name, and
 * "call" as its email.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;

import sale.apps.cmb.database.MessageDao;
import sale.apps.cmb.model.Contact;
import sale.apps.cmb.model.DraftContact;
import sale.apps.cmb.util.Utils;

public class ContactLogsSaveTask  extends AsyncTask {
    final ContactLogsActivity activity;
    private ArrayList selectedItems;
    public ContactLogsSaveTask(ContactLogsActivity activity,ArrayList items) {
        this.activity = activity;
        selectedItems=items;
    }


    /**
     * Results are ANDed, so a single false return makes the total false while later favorites are
     * still saved; results true, false, true give false. No items, or no favorites, gives true.
     * Any exception, including an item that is not a DraftContact, stops the loop and returns
     * false.
     */
    protected Boolean saveContactCalls(Void... params) {
        boolean success = true;
        try {
            // A fresh Contact is created for each favorite; only the variable is shared.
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

        // The activity is finished with RESULT_OK only if every entry was saved.
        if(activity.context != null) {
            super.onPostExecute(result);
            activity.progressDialog.dismiss();
            activity.setResult(result ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveContactCalls((Void[]) params);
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
