package sale.apps.cmb.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.net.ConnectException;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.util.Utils;

/**
 * Posts one request behind a cancelable dialog, retrying once only when it never reached the
 * server, and passes a non-null response to the activity.
 */
class PurchaseNumberLoadTask extends AsyncTask<String, Void, String> {
    final PurchaseNumber activity;
    private ProgressDialog progressDialog;

    PurchaseNumberLoadTask(PurchaseNumber activity) {
        this.activity = activity;

    }

    @Override
    protected String doInBackground(String[] params) {
        return fetchData(params);
    }

    protected String fetchData(String[] params) {
        String newData = null;

        try {
            newData = activity.post(params[0]);
        } catch (ConnectException e) {
            // the request never reached the server: retry once before giving up
            try {
                newData = activity.post(params[0]);
            } catch (Exception ex) {
                newData = null;
            }
        } catch (Exception e) {
            // the server may have bought the number already: not sent again
            newData = null;
        }
        return newData;
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected void showResult(String result) {
        // A null result means the purchase failed, and the screen says so.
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

        this.progressDialog = new ProgressDialog(activity);
        this.progressDialog.setMessage(activity.getString(R.string.loading));
        this.progressDialog.setCancelable(true);
        this.progressDialog.show();
    }
}
