package sale.apps.cmb.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import phone.number.myphonerobot.com.R;

/**
 * Runs one request off the main thread behind a cancelable progress dialog, retrying once on any
 * exception; a null result means both attempts failed.
 */
class ExtendLoadTask extends AsyncTask<String, Void, String> {
    private ProgressDialog progressDialog;
    private String cachedText = null;
    final ExtendActivity activity;

    ExtendLoadTask(ExtendActivity paramActivity) {
        this.activity = paramActivity;
    }

    @Override
    protected String doInBackground(String[] params) {
        return fetchData(params);
    }

    protected String fetchData(String[] params) {
        String newData = null;

        try {
            // Only params[0] is sent; an empty params array throws here, is caught, and the retry
            // throws again, so the result is null.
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
        // Runs before the null check so the dialog closes whether or not a response arrived.
        progressDialog.dismiss();
        if (result != null) {
            activity.handleResponse(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.loading));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
