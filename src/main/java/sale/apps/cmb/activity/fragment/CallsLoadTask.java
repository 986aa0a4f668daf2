/*
 * Loads the stored call messages for a CallFragment off the UI thread while the fragment's
 * progress dialog is shown. The list is written straight into fragment.calls on the worker thread.
 * onPostExecute then dismisses the dialog and asks the fragment to redraw its list.
 */
package sale.apps.cmb.activity.fragment;

import android.os.AsyncTask;

import java.util.Collections;

import sale.apps.cmb.database.MessageDao;

public class CallsLoadTask extends AsyncTask<Void, Void, Boolean> {

    final CallFragment fragment;

    public CallsLoadTask(CallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            fragment.calls = MessageDao.getMessagesByType(fragment.activity, "call");
            if (fragment.calls != null) {
                // Reverses the order returned by MessageDao; a null list is left null.
                Collections.reverse(fragment.calls);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;

    }

    @Override
    protected void onPostExecute(Boolean isLoaded) {
        // If the fragment has lost its activity, the dialog stays up and the list is not
        // refreshed.
        if (fragment.activity != null) {
            super.onPostExecute(isLoaded);
            fragment.progressDialog.dismiss();
            fragment.refreshList();
        }
    }
}
