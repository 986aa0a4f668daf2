/*
 * Deletes the message for the given profile on a background thread behind the activity's own
 * progress dialog. It closes the activity with RESULT_OK only when the deletion returns true.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.os.AsyncTask;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.database.MessageDao;
import sale.apps.cmb.model.UserProfile;

public class MessageDeleteTask extends AsyncTask<Void, Void, Boolean> {
    final MessageDetailActivity activity;
    private UserProfile profile;

    public MessageDeleteTask(MessageDetailActivity activity, UserProfile profile) {
        this.activity = activity;
        this.profile = profile;
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        return deleteRecord(params);
    }

    protected Boolean deleteRecord(Void[] params) {
        try {
            // Success means a row was removed.
            return MessageDao.deleteMessage(activity.context,
                    this.profile);
        } catch (Exception e) {
            // Any exception counts as not deleted, so the activity stays open.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onDeleteResult(result);
    }

    protected void onDeleteResult(Boolean result) {
        if (activity.context != null) {
            super.onPostExecute(result);
            activity.progressDialog.dismiss();

            // On false the dialog is dismissed but the screen stays, and no separate error message
            // is shown.
            if (result) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The activity must have created progressDialog before execute; this task only relabels
        // and shows it.
        activity.progressDialog.setMessage(activity.getString(R.string.delete_loading));
        activity.progressDialog.show();
    }
}
