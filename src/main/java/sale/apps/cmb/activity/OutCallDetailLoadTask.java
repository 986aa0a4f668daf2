package sale.apps.cmb.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import phone.number.myphonerobot.com.R;

/**
 * Same flow as OutCallLoadTask but goes through postServiceCall; one retry, and a null result
 * skips handleResult.
 */
class OutCallDetailLoadTask extends AsyncTask<String, Void, String> {
    private ProgressDialog progressDialog;
    private String cachedText = null;
    final OutCallActivity activity;

    OutCallDetailLoadTask(OutCallActivity paramActivity) {
        this.activity = paramActivity;
    }

    @Override
    protected String doInBackground(String[] params) {
        return fetchData(params);
    }

    protected String fetchData(String[] params) {
        String newData = null;

        try {
            // A failed first attempt is retried once with the same argument; the second exception
            // is dropped.
            newData = activity.postServiceCall(params[0]);
        } catch (Exception e) {
            // retry once before giving up
            try {
                newData = activity.postServiceCall(params[0]);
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
        // The dialog closes before the null check, so failures close it silently.
        progressDialog.dismiss();
        if (result != null) {
            activity.handleResult(result);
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
