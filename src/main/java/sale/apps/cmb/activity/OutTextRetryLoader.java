/*
 * Sends an outgoing text request for ActivityOutText using only postMessageRequest. A cancelable
 * loading dialog stays up while it runs, and any non-null reply is handed to showResult.
 */
package sale.apps.cmb.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import phone.number.myphonerobot.com.R;

class OutTextRetryLoader  extends AsyncTask {
    final ActivityOutText textActivity;
    private ProgressDialog progressDialog;

    OutTextRetryLoader(ActivityOutText activity) {
        textActivity = activity;
    }

    /**
     * Makes two attempts with no pause between them. Any exception on the first attempt causes a
     * second attempt, and a second failure returns null.
     */
    protected String fetchTextRetry(String... urls) {
        String response = null;
        try {
            response = textActivity.postMessageRequest(urls[0]);
        } catch (Exception e1) {
            try {
                response = textActivity.postMessageRequest(urls[0]);
            } catch (Exception e2) {
                response = null;
            }
        }
        return response;
    }

    protected void onTextRetryLoaded(String result) {
        // The dialog is dismissed even when both attempts failed, and in that case nothing else is
        // shown.
        progressDialog.dismiss();
        if (result != null) {
            textActivity.showResult(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchTextRetry((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onTextRetryLoaded((String) result);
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
