/*
 * Sends an outgoing text request for ActivityOutText to the URL given to execute. A cancelable
 * loading dialog stays up while it runs, and any non-null reply is passed to showResult.
 */
package sale.apps.cmb.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import phone.number.myphonerobot.com.R;

class OutTextLoader  extends AsyncTask {
    final ActivityOutText textActivity;
    private ProgressDialog progressDialog;

    OutTextLoader(ActivityOutText activity) {
        textActivity = activity;
    }

    /**
     * The first attempt uses postSmsRequest. If it throws, a single attempt with
     * postMessageRequest follows on the same URL, and if that throws as well the result is null.
     */
    protected String fetchText(String... urls) {
        String response = null;
        try {
            response = textActivity.postSmsRequest(urls[0]);
        } catch (Exception e1) {
            try {
                response = textActivity.postMessageRequest(urls[0]);
            } catch (Exception e2) {
                response = null;
            }
        }
        return response;
    }

    protected void onTextLoaded(String result) {
        // The dialog, created in onPreExecute, is dismissed on every outcome, but a null result
        // shows nothing.
        progressDialog.dismiss();
        if (result != null) {
            textActivity.showResult(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchText((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onTextLoaded((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(textActivity);
        progressDialog.setMessage(textActivity.getString(R.string.loading));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }
}
