/*
 * Fetches the user's credits text from the first URL passed to execute. It shows the text in the
 * BillingActivity's credits view and keeps it in activity.storedCredits. If the fetch throws
 * IOException, a fixed apology message is displayed in its place.
 */
package sale.apps.cmb.activity;

import android.os.AsyncTask;

import java.io.IOException;

class CreditsLoader extends AsyncTask{
    final BillingActivity activity;

    CreditsLoader(BillingActivity activity) {
        this.activity = activity;
    }

    protected String fetchCredits(String... urls) {
        String response = "Sorry, We cannot retrieve credits data form the server at this moment.";
        try {
            response = activity.fetchText(urls[0]);
        } catch (IOException e) {
        }
        return response;
    }

    protected void showCredits(String credits) {
        if (credits != null) {
            activity.storedCredits = credits;
            activity.creditsView.setText("Credits\n"+activity.storedCredits);
            // Only short values are persisted. The fallback message is far longer than 15
            // characters, so it is shown but never saved, while a reply such as "120" (length 3)
            // is saved.
            if (credits.length()<15) {
                activity.saveStoredCredits();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchCredits((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showCredits((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
