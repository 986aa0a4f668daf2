/*
 * Runs FragmentSearchNumber.searchNumber on a worker thread behind a cancelable loading dialog and
 * passes its string result to populateResults. A failing first call is retried once. A second
 * exception gives null, which leads to a toast instead of a results update.
 */
package sale.apps.cmb.activity.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import phone.number.myphonerobot.com.R;

class SearchNumberTask extends AsyncTask<String, Void, String> {
    final FragmentSearchNumber fragment;
    private ProgressDialog progressDialog;

    SearchNumberTask(FragmentSearchNumber fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created here on the UI thread, because onPreExecute runs there before doInBackground
        // starts.
        progressDialog=new ProgressDialog(fragment.activity);
        progressDialog.setMessage(fragment.getString(R.string.loading));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String line;
        try {
            // searchNumber runs on the worker thread, so it may block. Any exception leads to one
            // more identical call with the same argument.
            line=fragment.searchNumber(params[0]);
        } catch (Exception ex) {
            try {
                line=fragment.searchNumber(params[0]);
            } catch (Exception ex2) {
                line=null;

            }
        }
        return line;
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
        // A null result, after two failures, leaves the results untouched and tells the user.
        if (result!=null) {
            fragment.populateResults(result);
        } else {
            Toast.makeText(fragment.activity, "We cannot execute your request. Please, try again or contact support.", Toast.LENGTH_SHORT).show();
        }

    }

}
