package sale.apps.cmb.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import phone.number.myphonerobot.com.R;

/**
 * Posts one request with a single retry behind a cancelable dialog and passes a non-null response
 * to the activity.
 */
class PurchaseNumberLoadTask extends AsyncTask<String, Void, String> {
    final PurchaseNumber activity;
    private ProgressDialog progressDialog;

    PurchaseNumberLoadTask(PurchaseNumber paramActivity) {
        this.activity = paramActivity;

    }

    @Override
    protected String doInBackground(String[] params) {
        return fetchData(params);
    }

    protected String fetchData(String[] params) {
        String newData = null;

        try {
            // Both failures collapse to null; the reason is discarded.
            newData = activity.post(params[0]);
        } catch (Exception e) {
            // retry once before giving up
            try {
                newData = activity.post(params[0]);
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
        // On a null result only the dialog closes; handleResult is not called.
        progressDialog.dismiss();
        if (result != null) {
            activity.handleResult(result);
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
