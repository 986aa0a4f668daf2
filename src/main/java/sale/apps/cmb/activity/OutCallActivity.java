/*
 * Screen for placing an outgoing call through a virtual number. It holds three number fields
 * (target, virtual and real) and can either ask the server for a call price or start the call. It
 * then shows the server's messages followed by an interstitial ad. price and voipcall build
 * endpoint URLs and, after a network check, pass them to OutCallLoadTask or OutCallDetailLoadTask;
 * the two post methods read the fields and send form requests. Picking a contact goes through
 * CallChooserActivity. The three fields are first saved to ForwardingState statics, and onCreate
 * reads them back when the matching extra is missing.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import phone.number.myphonerobot.com.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import sale.apps.cmb.InAppBillingCodeFiles.ForwardingState;
import sale.apps.cmb.InAppBillingCodeFiles.ui.dialogs.Toaster;
import sale.apps.cmb.util.Utils;

public class OutCallActivity extends Activity {
    /**
     * Stays null until handleResult parses a reply. Each parsed reply creates a new ad object in
     * this field.
     */
    public InterstitialAd interstitialAd;
    /**
     * Bound in onCreate to the views with ids verifycode (target), forwardname (virtual) and real.
     * onpickReal and onpickTarget look up the same ids again.
     */
    private EditText targetNumberField;
    private EditText virtualNumberField;
    private EditText realNumberField;

    /**
     * Requests an ad with default targeting. The ad is shown only from the onAdLoaded callback set
     * in handleResult.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.interstitialAd.loadAd(adRequest);
    }

    /**
     * Price request: sends user, usecase, to and real, but no pass. Returns only the last response
     * line, or null for an empty body.
     */
    final String postPriceRequest(String posturl) throws IOException {
        InputStream is = null;
        String result = null;
        HttpURLConnection httpURLConnection = null;
        try {
            String deviceId = Utils.getHashedDeviceId(this);
            String to = this.targetNumberField.getText().toString();
            String real = this.realNumberField.getText().toString();
            String enc_to = URLEncoder.encode(to, "utf-8");
            String enc_real = URLEncoder.encode(real, "utf-8");
            // The virtual number is not sent, and usecase is fixed to voipcall. For example,
            // target "+44 20" is sent as to=%2B44+20.
            String data = "user=" + deviceId + "&usecase=voipcall&to=" + enc_to + "&real=" + enc_real;
            byte[] dataBytes = data.getBytes("UTF-8");
            int dataLength = dataBytes.length;
            httpURLConnection = (HttpURLConnection) new URL(posturl).openConnection();
            // A stalled read fails after 20 s and a connect after 35 s. Either failure surfaces as
            // an IOException to the caller.
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.setConnectTimeout(35000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestProperty("charset", "utf-8");
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(dataLength));
            httpURLConnection.setUseCaches(false);
            DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
            wr.write(dataBytes);
            wr.close();
            is = httpURLConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            while (true) {
                String line = rd.readLine();
                if (line == null) {
                    break;
                }
                result = line;
            }
            return result;
        } finally {
            if (is != null) {
                is.close();
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Service call request: the same fields as the price one, plus pass, servicePhoneName (the
     * virtual number) and pin.
     */
    final String postServiceCall(String posturl) throws IOException {
        InputStream is = null;
        String result = null;
        HttpURLConnection httpURLConnection = null;
        try {
            String deviceId = Utils.getHashedDeviceId(this);
            String to = this.targetNumberField.getText().toString();
            String virtual = this.virtualNumberField.getText().toString();
            String real = this.realNumberField.getText().toString();
            String enc_to = URLEncoder.encode(to, "utf-8");
            String enc_virtual = URLEncoder.encode(virtual, "utf-8");
            String enc_real = URLEncoder.encode(real, "utf-8");
            String pin = "PIN_PLACEHOLDER";
            // to, real and servicePhoneName are URL-encoded, while user, pass and pin go in as
            // they are. The hashed device id serves as both user and pass.
            String data = "user=" + deviceId + "&pass=" + deviceId + "&servicePhoneName=" + enc_virtual + "&to=" + enc_to + "&real=" + enc_real + "&pin=" + pin;
            byte[] dataBytes = data.getBytes("UTF-8");
            int dataLength = dataBytes.length;
            httpURLConnection = (HttpURLConnection) new URL(posturl).openConnection();
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.setConnectTimeout(35000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestProperty("charset", "utf-8");
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(dataLength));
            httpURLConnection.setUseCaches(false);
            // The body must be fully written and closed before getInputStream sends the request
            // and blocks for the reply.
            DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
            wr.write(dataBytes);
            wr.close();
            is = httpURLConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            while (true) {
                String line = rd.readLine();
                if (line == null) {
                    break;
                }
                result = line;
            }
            return result;
        } finally {
            if (is != null) {
                is.close();
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Does nothing if the ad has not finished loading. It is reached through the onAdLoaded
     * listener, so normally the ad is already loaded.
     */
    public void showAd() {
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * Starts the call request only when a network connection is reported; otherwise it only shows
     * a toast.
     */
    public void startVoipRequest(String URL) {
        if (Utils.isNetworkConnected(this)) {
            new OutCallDetailLoadTask(this).execute(new String[]{URL});
        } else {
            Toast.makeText(this, "No Internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same network check as the call request, but hands the URL to the price task.
     */
    public void startPriceRequest(String URL) {
        if (Utils.isNetworkConnected(this)) {
            new OutCallLoadTask(this).execute(new String[]{URL});
        } else {
            Toast.makeText(this, "No Internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads only "message" from each "result" entry and opens one dialog per entry. The
     * interstitial is created after the loop, so malformed content goes straight to the catch and
     * no ad is requested.
     */
    public void handleResult(String content) {
        try {
            JSONArray messages = new JSONObject(content).getJSONArray("result");
            for (int i = 0; i < messages.length(); i++) {
                Utils.showAlertDialog(this, "Info", messages.getJSONObject(i).getString("message"));
            }
            // A fresh ad object replaces any earlier one, so the listener below belongs only to
            // the newest ad.
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            loadAd();
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    OutCallActivity.this.showAd();
                }
            });
        } catch (Exception e) {
            Utils.showAlertDialog(this, "Info", "We cannot execute your request. Please, try again or contact support.");
            Log.e("ERROR", e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_call);
        // The ids differ from the field names: verifycode holds the target and forwardname holds
        // the virtual number.
        this.targetNumberField = (EditText) findViewById(R.id.verifycode);
        this.virtualNumberField = (EditText) findViewById(R.id.forwardname);
        this.realNumberField = (EditText) findViewById(R.id.real);
        Bundle extras = getIntent().getExtras();
        // The ForwardingState fallbacks run only when the intent carries some extras. With no
        // extras at all, every field stays empty.
        if (extras != null) {
            // Falls back to the values saved before opening the contact chooser
            String virtual = extras.getString("virtual");
            if (virtual == null && ForwardingState.virtualNumber != null) {
                virtual = ForwardingState.virtualNumber;
            }
            if (virtual != null) {
                this.virtualNumberField.setText(virtual);
            }
            String target = extras.getString("target");
            // A missing "target" extra takes the value saved by onpickReal or onpickTarget. An
            // explicit empty target, as sent by NumberDetails, is kept and leads to focus instead.
            if (target == null && ForwardingState.targetNumber != null) {
                target = ForwardingState.targetNumber;
            }
            if (target == null || target.compareToIgnoreCase("") == 0) {
                this.targetNumberField.requestFocus();
            } else {
                try {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    // The number is parsed with the country from Utils.getCountryCode as the
                    // default region, so a number without a leading + gets that country's code.
                    // For example, "020 7946 0000" with region GB formats as "+44 20 7946 0000".
                    // The result then passes through Utils.normalizePhoneNumber.
                    String formattedNumber = Utils.normalizePhoneNumber(phoneUtil.format(phoneUtil.parse(target, Utils.getCountryCode(getApplicationContext())), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
                    this.targetNumberField.setText(formattedNumber);
                } catch (NumberParseException e) {
                    // On a parse failure the field stays empty and only a short toast is shown.
                    new Toaster(this).showShort("The target phone number is not valid.");
                }
            }
            String real = extras.getString("real");
            if (real == null && ForwardingState.realNumber != null) {
                real = ForwardingState.realNumber;
            }
            // An empty real number, as saved before opening the chooser, is not parsed.
            if (real != null && real.compareToIgnoreCase("") != 0) {
                try {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    // Same parse and format steps as for the target, using the same default
                    // region.
                    String formattedNumber = Utils.normalizePhoneNumber(phoneUtil.format(phoneUtil.parse(real, Utils.getCountryCode(getApplicationContext())), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
                    this.realNumberField.setText(formattedNumber);
                } catch (NumberParseException e2) {
                    new Toaster(this).showShort("The target phone number is not valid.");
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_out_call, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves all three fields before leaving, because onCreate falls back to these statics when a
     * later start lacks an extra. usecase "real" tells the chooser which field the pick is for,
     * and screen names this screen.
     */
    public void onpickReal(View v) {
        ForwardingState.targetNumber = ((EditText) findViewById(R.id.verifycode)).getText().toString();
        ForwardingState.realNumber = ((EditText) findViewById(R.id.real)).getText().toString();
        ForwardingState.virtualNumber = ((EditText) findViewById(R.id.forwardname)).getText().toString();
        Intent intent = new Intent(this, CallChooserActivity.class);
        intent.putExtra("usecase", "real");
        intent.putExtra("screen", "outcall");
        startActivity(intent);
    }

    /**
     * Same save as onpickReal, but the pick is for the target field.
     */
    public void onpickTarget(View v) {
        ForwardingState.targetNumber = ((EditText) findViewById(R.id.verifycode)).getText().toString();
        ForwardingState.realNumber = ((EditText) findViewById(R.id.real)).getText().toString();
        ForwardingState.virtualNumber = ((EditText) findViewById(R.id.forwardname)).getText().toString();
        Intent intent = new Intent(this, CallChooserActivity.class);
        intent.putExtra("usecase", "target");
        intent.putExtra("screen", "outcall");
        startActivity(intent);
    }

    /**
     * Price lookup goes to pn_price.php. The network check and the task start happen in
     * startPriceRequest.
     */
    public void price(View v) {
        String URL = Utils.getBaseUrl() + Utils.getAppName() + Utils.getDomainSuffix() + Utils.getApiPath() + "/pn_price.php";
        startPriceRequest(URL);
    }

    /**
     * The call itself goes to pn_voip.php, via startVoipRequest.
     */
    public void voipcall(View v) {
        String URL = Utils.getBaseUrl() + Utils.getAppName() + Utils.getDomainSuffix() + Utils.getApiPath() + "/pn_voip.php";
        startVoipRequest(URL);
    }
}
