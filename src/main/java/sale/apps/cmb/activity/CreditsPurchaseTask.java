/*
 * Sends a purchase verification to the URL given to execute. On the UI thread it calls
 * onPurchaseSuccess when the reply is "OK", ignoring case. Afterwards it starts a CreditsLoader on
 * the user-credits endpoint to refresh the credits display.
 */
package sale.apps.cmb.activity;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.IOException;

import sale.apps.cmb.util.Utils;

class CreditsPurchaseTask extends AsyncTask{
    final BillingActivity activity;

    CreditsPurchaseTask(BillingActivity a) {
        activity = a;
    }

    /**
     * Makes up to three attempts. The first IOException triggers a 3-second sleep and a retry, and
     * a second one triggers a 5-second sleep and a final retry. A server that keeps failing
     * therefore costs 8 seconds of sleep plus the connection timeouts before the fixed failure
     * text is returned.
     */
    protected String purchaseCredits(final String... urls) {
        String response;
        try {
            response = activity.sendPurchaseVerification(urls[0]);
        } catch (IOException e1) {
            try {
                SystemClock.sleep(3000);
                response = activity.sendPurchaseVerification(urls[0]);
            } catch (IOException e2) {
                try {
                    SystemClock.sleep(5000);
                    response = activity.sendPurchaseVerification(urls[0]);
                } catch (IOException e3) {
                    response = "Unable to purchase credits.";
                }
            }

        }
        return response;
    }

    protected void onPurchased(String result) {
        if (result.compareToIgnoreCase("OK")==0) {
			activity.onPurchaseSuccess();
        }
        // The credits refresh runs after every attempt, successful or not, and passes the hashed
        // device id as the user query parameter.
        String user=Utils.getHashedDeviceId(activity);// Add latest credits
        Utils.getCountryCode(activity);
        String urlUserCredits = Utils.getBaseUrl() + Utils.getAppName() + Utils.getDomainSuffix() + Utils.getApiPath() + "/getusercredits.php?user=" + user;
        CreditsLoader creditsLoader = new CreditsLoader(activity);
        creditsLoader.execute(new String[]{urlUserCredits});
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return purchaseCredits((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onPurchased((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
