/*
 * Posts one request through the activity's post method on a background thread, retrying once, and
 * passes a non-null reply to handleResult; a failure shows an alert. The dialog is created in
 * onPreExecute and dismissed in showResult, both on the main thread.
 */
package sale.apps.cmb.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.util.Utils;

class NumberDetailsLoadTask extends AsyncTask<String, Void, String> {
    final NumberDetails activity;
    private ProgressDialog progressDialog;

    NumberDetailsLoadTask(NumberDetails activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String[] params) {
        return fetchData(params);
    }

    protected String fetchData(String[] params) {
        String newData = null;

        try {
            // Only params[0] is used. Any exception, including one from an empty array, leads to
            // the second call, and a second failure yields null.
            newData = activity.post(params[0]);
        } catch (Exception e) {
            // retry once before giving up
            try {
                newData = activity.post(params[0]);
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
        // The dialog closes first; a null result is told to the user as a failed request.
        progressDialog.dismiss();
        if (result != null) {
            activity.handleResult(result);
        } else {
            Utils.showAlertDialog(activity, "Info", "We cannot execute your request. Please, try again or contact support.");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.loading));
        // Back can close the dialog without stopping the task, so the result still arrives.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
