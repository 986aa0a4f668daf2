/*
 * Loads the call list of a CallChooserActivity off the UI thread, with the activity's progress
 * dialog shown from onPreExecute until the result is back. The list is written into activity.calls
 * on the background thread and read by populateList on the UI thread.
 */
package sale.apps.cmb.activity;

import android.os.AsyncTask;

public class CallChooserLoadTask  extends AsyncTask {
    final CallChooserActivity activity;

    public CallChooserLoadTask(CallChooserActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns false when loadCallList throws, which leaves activity.calls as it was.
     */
    protected Boolean loadCallData(Void... params) {
        boolean success = true;
        try {
            activity.calls = activity.loadCallList();
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    protected void onLoaded(Boolean result) {

        // The dialog is dismissed and the list is populated even after a failed load.
        if(activity.context != null) {
            super.onPostExecute(result);
            activity.progressDialog.dismiss();
            activity.populateList();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadCallData((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onLoaded((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        activity.progressDialog.show();
    }
}
