/*
 * Credits screen. On creation it re-reports any purchase still saved in the default
 * SharedPreferences and starts loader tasks for the user's credit balance and a discount notice.
 * The radio-button handler records the chosen package name, and the purchase click hands that name
 * to the navigator. When the purchase screen returns request code 2012 with RESULT_OK,
 * onPurchaseSuccess reloads the saved purchase data, maps the product to a price, starts
 * CreditsPurchaseTask and clears the saved data. The receipt fields are shared state between
 * loadPurchaseData and sendPurchaseVerification.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.InAppBillingCodeFiles.ui.base.CoreActivity;
import sale.apps.cmb.InAppBillingCodeFiles.billing.Logger;
import sale.apps.cmb.util.Utils;

/**
 * Shows the user's credits and handles the purchase of credit packages.
 */
public class BillingActivity extends CoreActivity {
    TextView creditsView;
    String purchasedData = null;
    /**
     * Default package, sent as is if no radio button is touched.
     */
    String packageName = "TEN";
    /**
     * Set by onPurchaseSuccess from purchasedData; "0" for any product it does not recognise.
     */
    String price = "0";
    /**
     * Written unchanged by saveStoredCredits under the SpamZoomStoredCredits key.
     */
    String storedCredits = "0";
    /**
     * Filled by loadPurchaseData. Null means no purchase is pending, which is the test onCreate
     * uses before reporting one.
     */
    String originalJson = null;
    String dataSignature = null;
    String developerPayload = null;

    /**
     * Creates HTTP connection to the specified URL, provides purchase verification data parameters
     * on the opened connection output stream and returns the response message.
     *
     * @throws java.io.IOException
     */
    final String sendPurchaseVerification(String urlString) throws IOException {
        // Posts the three receipt fields loaded by loadPurchaseData as a form body. It returns the
        // HTTP status message, not the response body. Uri.Builder percent-encodes each value, so a
        // receipt's braces and quotes arrive intact, for example { as %7B.
        OutputStream os = null;

        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30000 /* milliseconds */);
            conn.setConnectTimeout(35000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();

            os = conn.getOutputStream();
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("purchasedata", originalJson)
                    .appendQueryParameter("datasignature", dataSignature)
                    .appendQueryParameter("developerpayload", developerPayload);
            String query = builder.build().getEncodedQuery();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();

            // Returns the reason phrase of the status line, for example "OK" for status 200.
            return conn.getResponseMessage();
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Creates HTTP connection to specified URL and returns the last line of the response.
     *
     * @throws java.io.IOException
     */
    final String fetchText(String urlString) throws IOException {
        // An empty body returns null. Timeouts are 30 s for reading and 35 s for connecting, and
        // errors reach the caller as IOException after cleanup.
        InputStream is = null;
        String responseString = null;
        HttpURLConnection conn = null;

        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(30000 /* milliseconds */);
            conn.setConnectTimeout(35000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            // Starts the query
            conn.connect();
            is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                responseString = line;
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return responseString;
    }

    /**
     * Handles a completed purchase: reports it to the server and clears the stored purchase data.
     */
    void onPurchaseSuccess() {
        Logger.log("Credits purchased");

        // notify the user
        showShortToast("Credits purchased");

        // Reloads the receipt fields from preferences so the price mapping below sees the current
        // product.
        loadPurchaseData();

        // Maps the stored product id to a price string: "coins_1250" gives "9.99". Anything else,
        // including null, gives "0" because equals is called on the literal.
        if ("coins_250".equals(purchasedData)) {
            price = "2.99";
        } else if ("coins_1250".equals(purchasedData)) {
            price = "9.99";
        } else if ("coins_2500".equals(purchasedData)) {
            price = "39.99";
        }
        else
        {
            price = "0";
        }

        String baseUrl = Utils.getBaseUrl();
        String appName = Utils.getAppName();
        String domainSuffix = Utils.getDomainSuffix();
        String apiPath = Utils.getApiPath();
        final String url = baseUrl + appName + domainSuffix + apiPath + "/inapp.php";
        new CreditsPurchaseTask(this).execute(new String[]{url});

        // Clears the preferences just after starting the task; the fields already loaded into this
        // activity keep their values.
        clearPurchaseData();
    }

    /**
     * Handles a failed or cancelled purchase.
     */
    private void onPurchaseFailed() {
        Logger.log("Credits purchase failed");

        // notify the user
        showShortToast("Failed to purchase credits: try again or contact support.");
    }

    /**
     * Each value is null when its key is absent.
     */
    public void loadPurchaseData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        purchasedData = prefs.getString("SpamZoomPurchasedCreditsData", null);
        originalJson = prefs.getString("SpamZoomOriginalJson", null);
        dataSignature = prefs.getString("SpamZoomDataSignature", null);
        developerPayload = prefs.getString("SpamZoomDeveloperPayload", null);
    }

    /**
     * putString with null removes the key, so a later loadPurchaseData gets null for all four
     * values and onCreate skips the report.
     */
    public void clearPurchaseData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SpamZoomPurchasedCreditsData", null);
        editor.putString("SpamZoomOriginalJson", null);
        editor.putString("SpamZoomDataSignature", null);
        editor.putString("SpamZoomDeveloperPayload", null);
        editor.apply();
    }

    public void saveStoredCredits() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SpamZoomStoredCredits", storedCredits);
        editor.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent purchaseData) {
        super.onActivityResult(requestCode, responseCode, purchaseData);
        // Only request code 2012 is handled here. Any result other than RESULT_OK, including a
        // cancel, is treated as a failure.
        if (2012 == requestCode) {
            if (Activity.RESULT_OK == responseCode) {
                onPurchaseSuccess();
            } else {
                onPurchaseFailed();
            }
        }
    }

    /**
     * Sets up the UI, reports any pending purchase and requests the user's credits and the discount information.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        creditsView = (TextView) findViewById(R.id.totalCreditsID);

        loadPurchaseData();
        // A non-null receipt means a purchase was saved but never cleared, so it is reported again
        // at startup.
        if (originalJson != null) {
            new CreditsPurchaseTask(this).execute(new String[]{"https://api.example/script25/hidenumber/inapp.php"});
        }
        String userId = Utils.getHashedDeviceId(this);
        // The hashed id is appended to the query string without encoding.
        String url = Utils.getBaseUrl() + Utils.getAppName() + Utils.getDomainSuffix() + Utils.getApiPath() + "/getusercredits.php?user=" + userId;
        new CreditsLoader(this).execute(new String[]{url});

        new NotificationLoader(this).execute(new String[]{"https://api.example/script25/numbers/v1/discount.php"});
    }

    /**
     * Stores the credits package chosen with a radio button.
     * @param view
     */
    public void onCreditsPackageRadioButton(View view) {
        // Only a checked button changes packageName; an unrecognised view id leaves it as it was.
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.FiveCreditsID:
                if (checked)
                    packageName = "FIVE";
                break;
            case R.id.TenCreditsID:
                if (checked)
                    packageName = "TEN";
                break;
            case R.id.FiftyCreditsID:
                if (checked)
                    packageName = "FIFTY";
                break;
        }
    }

    /**
     * Launch the purchase flow on a click if the `packageName` is set.
     *
     * @param view
     */
    public void onPurchaseItemClick(View view) {
        // packageName starts as "TEN" and this class only assigns non-null names to it, so within
        // this class the check always passes.
        if (null != packageName) {
            getNavigator().openPurchaseCreditsScreen(packageName);
        }
    }
}
