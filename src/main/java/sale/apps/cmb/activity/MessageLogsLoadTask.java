/*
 * Queries the logs on a background thread into the activity's logs field, then displays them on
 * the main thread behind the activity's shared progress dialog.
 */
package sale.apps.cmb.activity;

import android.os.AsyncTask;

public class MessageLogsLoadTask extends AsyncTask<Void, Void, Boolean> {
    final MessageLogsActivity activity;

    public MessageLogsLoadTask(MessageLogsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        return loadLogs(params);
    }

    protected Boolean loadLogs(Void[] params) {
        try {
            activity.logs = activity.queryLogs();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onLoadResult(result);
    }

    protected void onLoadResult(Boolean result) {
        if (activity.context != null) {
            super.onPostExecute(result);
            activity.progressDialog.dismiss();
            // This runs even when loadLogs returned false. The failed query assigns nothing, so
            // the logs held before are shown.
            activity.showLogs();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.progressDialog.show();
    }
}
