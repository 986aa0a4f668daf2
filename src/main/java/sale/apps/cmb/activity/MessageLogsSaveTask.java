/*
 * A background pass over the list turns each favourite DraftContact into a Contact saved through
 * MessageDao. The main-thread callback then dismisses the activity's shared dialog and finishes
 * the activity whenever its context is set.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;

import sale.apps.cmb.database.MessageDao;
import sale.apps.cmb.model.Contact;
import sale.apps.cmb.model.DraftContact;
import sale.apps.cmb.util.Utils;

/**
 * Stores every favourite entry from the list, then finishes the activity with RESULT_OK only when
 * saving succeeded.
 */
public class MessageLogsSaveTask extends AsyncTask<Void, Void, Boolean> {
    private ArrayList logsList;
    final MessageLogsActivity activity;

    public MessageLogsSaveTask(MessageLogsActivity activity, ArrayList logs) {
        this.activity = activity;

        this.logsList = logs;
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        return saveLogs(params);
    }

    protected Boolean saveLogs(Void[] params) {
        boolean saved = true;
        try {
            // Each element is cast to DraftContact; an element of any other type throws, and the
            // catch turns that into false.
            for (int i = 0; i < logsList.size(); i++) {
                if (((DraftContact) this.logsList.get(i)).isFavorite()) {
                    Contact message = new Contact();
                    // Fields are filled as the code names them: the current date into phone, the
                    // current time into address, and the literal "call" into email.
                    message.setPhone(Utils.getCurrentDate());
                    message.setAddress(Utils.getCurrentTime());
                    if(((DraftContact) this.logsList.get(i)).getName() != null)
                        message.setName(((DraftContact) this.logsList.get(i)).getName());
                    else
                        message.setName(((DraftContact) this.logsList.get(i)).getName());
                    message.setEmail("call");
                    // With &= the loop keeps going after a failed save but the result stays false;
                    // for example, saves returning true, false, true yield false. An empty list
                    // yields true.
                    saved &= MessageDao.saveMessage(activity.context, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return saved;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onSaveResult(result);
    }

    protected void onSaveResult(Boolean result) {
        if (activity.context != null) {
            super.onPostExecute(result);
            activity.progressDialog.dismiss();
            // RESULT_OK only for a full save, so the caller can tell a partial save from a full one.
            activity.setResult(result ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressDialog.show();
    }
}
