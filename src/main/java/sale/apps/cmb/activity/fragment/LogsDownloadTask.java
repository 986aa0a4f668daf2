/*
 * Fetches a text response by HTTP GET for a LogsFragment on a worker thread, behind a cancelable
 * loading dialog. doInBackground calls downloadData and retries once. downloadData records the
 * address in the url field only after a full read. onPostExecute hands the body and that address
 * to fragment.populateLogs, or shows a failure toast when the result is null.
 */
package sale.apps.cmb.activity.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import phone.number.myphonerobot.com.R;

class LogsDownloadTask extends AsyncTask<String, Void, String> {
    final LogsFragment fragment;

    LogsDownloadTask(LogsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Created in onPreExecute and dismissed in onPostExecute, so both calls happen on the UI
     * thread.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null unless a download has read its whole response.
     */
    private String url=null;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog=new ProgressDialog(fragment.activity);
        progressDialog.setMessage(fragment.getString(R.string.loading));
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String line;
        try {
            line= downloadData(params[0]);
        } catch (Exception ex) {
            // One retry after any failure; a second failure yields null and a failure message.
            try {
                line=downloadData(params[0]);
            } catch (Exception ex2) {
                line=null;

            }
        }
        return line;
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
        if (result!=null) {
            fragment.populateLogs(result,url);
        } else {
            Toast.makeText(fragment.activity, "We cannot execute your request. Please, try again or contact support.", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Only the last line read is kept: a three-line body returns just its third line, and an empty
     * body returns null, which onPostExecute treats as a failure. Read and connect timeouts are 20
     * and 35 seconds.
     */
    private String downloadData(String urlAddress) throws IOException {
        String line="", output=null;
        InputStream is=null;
        HttpURLConnection con=null;
        try {
            URL url=new URL(urlAddress);
            con=(HttpURLConnection)url.openConnection();
            con.setReadTimeout(20000);
            con.setConnectTimeout(35000);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.connect();
            is=con.getInputStream();
            BufferedReader br=new BufferedReader(new InputStreamReader(is));
            while ((line=br.readLine())!=null) {
                output=line;
            }
            this.url=urlAddress;
        } finally {
            if (is!=null) {
                is.close();
            }
            if (con!=null) {
                con.disconnect();
            }
        }
        return output;
    }
}
