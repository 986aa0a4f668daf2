/*
 * Saves the selected call entries that are marked favorite through MessageDao.addBlock on a
 * background thread. It then dismisses the progress dialog and finishes the activity with a result
 * code. Each stored Contact holds the current date in its phone field, the current time in its
 * address field, the entry's name, and "call" as its email.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;

import sale.apps.cmb.database.MessageDao;
import sale.apps.cmb.model.Contact;
import sale.apps.cmb.model.DraftContact;
import sale.apps.cmb.util.Utils;

    public class CallChooserSaveTask extends AsyncTask{
    CallChooserActivity activity;
    private ArrayList selectedItems;
    public CallChooserSaveTask(CallChooserActivity activity,ArrayList items) {
        this.activity = activity;
        selectedItems=items;
    }

    /**
     * Each DAO result is ANDed into success, so one false return makes the total false while later
     * items are still saved; for example, results true, false, true give false. An empty list or a
     * list with no favorites returns true. Any exception, including an item that is not a
     * DraftContact, stops the loop and returns false.
     */
    protected Boolean saveCalls(Void... params) {
        boolean success = true;
        try {
            for (int i = 0; i < selectedItems.size(); i++) {
                if(((DraftContact) selectedItems.get(i)).isFavorite()) {
                    Contact contact=new Contact();
                    contact.setPhone(Utils.getCurrentDate());
                    contact.setAddress(Utils.getCurrentTime());
                    contact.setName(((DraftContact) selectedItems.get(i)).getName());
                    contact.setEmail("call");
                    success &= MessageDao.addBlock(activity.context, contact);
                }
            }
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    protected void onSaved(Boolean result) {

        // The activity is finished with RESULT_OK only when every entry was saved.
        if(activity.context != null) {
            super.onPostExecute(result);
            activity.progressDialog.dismiss();
            activity.setResult(result ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are not forwarded because saveCalls ignores them.
        return saveCalls();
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
