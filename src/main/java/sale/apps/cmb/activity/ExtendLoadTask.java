package sale.apps.cmb.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.net.ConnectException;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.util.Utils;

/**
 * Runs one request off the main thread behind a cancelable progress dialog, retrying once only
 * when it never reached the server; a null result means the request failed.
 */
class ExtendLoadTask extends AsyncTask<String, Void, String> {
    private ProgressDialog progressDialog;
    final ExtendActivity activity;

    ExtendLoadTask(ExtendActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String[] params) {
        return fetchData(params);
    }

    protected String fetchData(String[] params) {
        String newData = null;

        try {
            // Only params[0] is sent; an empty params array throws here and the result is null.
            newData = activity.postData(params[0]);
        } catch (ConnectException e) {
            // the request never reached the server: retry once before giving up
            try {
                newData = activity.postData(params[0]);
            } catch (Exception ex) {
                newData = null;
            }
        } catch (Exception e) {
            // the server may have extended the number already: not sent again
            newData = null;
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
        } else {
            Utils.showAlertDialog(activity, "Info", "We cannot execute your request. Please, try again or contact support.");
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
