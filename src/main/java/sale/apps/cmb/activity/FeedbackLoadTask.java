/*
 * Sends one string to the server through the activity's postData on a background thread while a
 * cancelable progress dialog is shown, then passes the reply to handleResponse or reports failure.
 * onPreExecute creates the dialog that showResult later dismisses, so the task must run through
 * the normal AsyncTask lifecycle.
 */
package sale.apps.cmb.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.util.Utils;

class FeedbackLoadTask extends AsyncTask<String, Void, String> {
    private ProgressDialog progressDialog;
    final FeedbackActivity activity;

    FeedbackLoadTask(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String[] params) {
        return fetchData(params);
    }

    protected String fetchData(String[] params) {
        String newData = null;

        try {
            // Only params[0] is read, and any exception leads to the second attempt. With an empty
            // params array both attempts throw on the index, and the result ends as null.
            newData = activity.postData(params[0]);
        } catch (Exception e) {
            // retry once before giving up
            try {
                newData = activity.postData(params[0]);
            } catch (Exception ex) {
                newData = null;
            }
        }
        return newData;
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected void showResult(String result) {
        // The dialog is dismissed even on failure; a null result is told to the user as a failed
        // request.
        progressDialog.dismiss();
        if (result != null) {
            activity.handleResponse(result);
        } else {
            Utils.showAlertDialog(activity, "Info", "We cannot execute your request. Please, try again or contact support.");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.loading));
        // Cancelling only closes the dialog; no listener stops the task, so the request still
        // completes and showResult still runs.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
