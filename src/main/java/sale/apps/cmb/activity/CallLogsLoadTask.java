/*
 * Loads the call log of a CallLogsActivity off the UI thread, with the activity's progress dialog
 * shown from onPreExecute until the result is back. The list is written into activity.calls in the
 * background and shown by showCallList on the UI thread.
 */
package sale.apps.cmb.activity;

import android.os.AsyncTask;

public class CallLogsLoadTask  extends AsyncTask {
    final CallLogsActivity activity;

    public CallLogsLoadTask(CallLogsActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns false when loadCallList throws, which leaves activity.calls as it was.
     */
    protected Boolean loadCallLogs(Void... params) {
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

        // showCallList runs after a failed load as well as after a successful one.
        if(activity.context != null) {
            super.onPostExecute(result);
            activity.progressDialog.dismiss();
            activity.showCallList();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadCallLogs((Void[]) params);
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
