/*
 * Posts a forwarding request through ConfigureForwardingActivity.postData to the URL given to
 * execute. A cancelable loading dialog stays up while it runs, and any non-null reply is passed to
 * handleResponse.
 */
package sale.apps.cmb.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import phone.number.myphonerobot.com.R;

class ForwardingLoader   extends AsyncTask {
    final ConfigureForwardingActivity activity;
    private ProgressDialog progressDialog;

    ForwardingLoader(ConfigureForwardingActivity activity) {
        this.activity = activity;
    }


    /**
     * Any exception from the first post triggers one immediate second attempt. If that also
     * throws, null is returned and onForwarded only dismisses the dialog.
     */
    protected String fetchForwarding(String... urls) {
        String response = null;
        try {
            response = activity.postData(urls[0]);
        } catch (Exception e1) {
            try {
                response = activity.postData(urls[0]);
            } catch (Exception e2) {
                response = null;
            }
        }
        return response;
    }

    protected void onForwarded(String result) {
        // progressDialog is always set here, because AsyncTask runs onPreExecute before
        // onPostExecute.
        progressDialog.dismiss();
        if (result != null) {
            activity.handleResponse(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchForwarding((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onForwarded((String) result);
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
