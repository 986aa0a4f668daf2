/*
 * Runs the activity's postPriceRequest on a background thread. onPreExecute builds the progress
 * dialog that showResult dismisses on the main thread, and a null reply leads to an alert instead
 * of handleResult.
 */
package sale.apps.cmb.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.util.Utils;

/**
 * Places the request via postPriceRequest with one retry on any exception; handleResult runs only for
 * a non-null response.
 */
class OutCallLoadTask extends AsyncTask<String, Void, String> {
    private ProgressDialog progressDialog;
    final OutCallActivity activity;

    OutCallLoadTask(OutCallActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String[] params) {
        return fetchData(params);
    }

    protected String fetchData(String[] params) {
        String newData = null;

        try {
            // Only params[0] is read; an empty array throws, is retried, throws again and yields
            // null.
            newData = activity.postPriceRequest(params[0]);
        } catch (Exception e) {
            // retry once before giving up
            try {
                newData = activity.postPriceRequest(params[0]);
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
        progressDialog.dismiss();
        // handleResult is reached only with a non-null reply. Otherwise the user gets the generic
        // alert and the activity is not told.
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
        // Cancelling only closes the dialog; the task keeps running and still delivers its result.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
