/*
 * Runs VerifyCodeActivity.sendVerifyRequest on a background thread against the URL given to
 * execute. A cancelable loading dialog stays up while it runs, and any non-null reply goes to
 * handleVerifyResponse on the UI thread.
 */
package sale.apps.cmb.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import phone.number.myphonerobot.com.R;

class VerifyCodeLoader  extends AsyncTask {
    final VerifyCodeActivity activity;
    private ProgressDialog progressDialog;

    VerifyCodeLoader(VerifyCodeActivity activity) {
        this.activity = activity;
    }

    /**
     * Any exception, including an IOException or a null-encoding error, triggers one immediate
     * retry with the same URL. A second failure returns null.
     */
    protected String fetchVerification(String... urls) {
        String response = null;
        try {
            response = activity.sendVerifyRequest(urls[0]);
        } catch (Exception ex) {
            try {
                response = activity.sendVerifyRequest(urls[0]);
            } catch (Exception e2) {
                response = null;
            }
        }
        return response;
    }

    protected void onVerified(String result) {
        // The dialog, created in onPreExecute, is dismissed on every outcome, and a null result
        // shows nothing further.
        progressDialog.dismiss();
        if (result != null) {
            activity.handleVerifyResponse(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchVerification((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onVerified((String) result);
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
