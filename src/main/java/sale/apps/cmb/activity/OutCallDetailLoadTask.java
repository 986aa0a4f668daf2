package sale.apps.cmb.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.net.ConnectException;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.util.Utils;

/**
 * Same flow as OutCallLoadTask but goes through postServiceCall; one retry only when the request
 * never reached the server, and a null result skips handleResult.
 */
class OutCallDetailLoadTask extends AsyncTask<String, Void, String> {
    private ProgressDialog progressDialog;
    final OutCallActivity activity;

    OutCallDetailLoadTask(OutCallActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String[] params) {
        return fetchData(params);
    }

    protected String fetchData(String[] params) {
        String newData = null;

        try {
            // A first attempt that never reached the server is retried once with the same
            // argument; the second exception is dropped.
            newData = activity.postServiceCall(params[0]);
        } catch (ConnectException e) {
            // retry once before giving up
            try {
                newData = activity.postServiceCall(params[0]);
            } catch (Exception ex) {
                newData = null;
            }
        } catch (Exception e) {
            // the server may have placed the call already: not sent again
            newData = null;
        }
        return newData;
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected void showResult(String result) {
        // The dialog closes before the null check; a failure is told to the user.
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
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
