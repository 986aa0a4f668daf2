/*
 * Fetches promotion text from urls[0] on a background thread, with no dialog, and opens it in the
 * home activity.
 */
package sale.apps.cmb.activity;

import android.os.AsyncTask;

import java.io.IOException;

class PromotionLoadTask extends AsyncTask<String, Void, String> {
    final HomeActivity activity;

    PromotionLoadTask(HomeActivity activity) {
        this.activity = activity;

    }

    @Override
    protected String doInBackground(String[] urls) {
        return fetchPromotions(urls);
    }

    protected String fetchPromotions(String[] urls) {
        // On IOException this fallback text is returned and opened as if it were the response;
        // other exceptions are not caught here.
        String promotion = "The prank cannot be sent right now. Please, try again later.";
        try {
            promotion = activity.fetchResponse(urls[0]);
        } catch (IOException e) {
            // keep the fallback message
        }
        return promotion;
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected void showResult(String result) {
        // Null arrives here only if fetchResponse itself returns null.
        if (result != null) {
            activity.openPromotions(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
