/*
 * Calls the activity's searchNumber off the main thread and shows the reply through displayResult.
 * The dialog made in onPreExecute is the one showResult dismisses, so both must run through the
 * AsyncTask lifecycle.
 */
package sale.apps.cmb.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import phone.number.myphonerobot.com.R;

/**
 * Loads the numbers on offer with a single retry behind a cancelable dialog; displayResult runs only for
 * a non-null response.
 */
class SearchNumberLoadTask extends AsyncTask<String, Void, String> {
    private ProgressDialog progressDialog;
    final SearchNumberActivity activity;

    SearchNumberLoadTask(SearchNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String[] params) {
        return fetchData(params);
    }

    protected String fetchData(String[] params) {
        String newData = null;

        try {
            // Any exception triggers the second attempt. With an empty params array both attempts
            // fail on the index, and null comes back.
            newData = activity.searchNumber(params[0]);
        } catch (Exception e) {
            // retry once before giving up
            try {
                newData = activity.searchNumber(params[0]);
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
        if (result != null) {
            activity.displayResult(result);
        } else {
            // A failure is shown as a short toast rather than an alert dialog, so nothing blocks
            // the screen.
            Toast.makeText(activity, "We cannot execute your request. Please, try again or contact support.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.loading));
        progressDialog.setCancelable(true);
        // Cancelling closes only the dialog; the search keeps running and still reaches
        // showResult.
        progressDialog.show();
    }
}
