/*
 * Screen for sending an SMS from one of the user's virtual numbers. onCreate fills the target,
 * virtual-number and message fields from intent extras, falling back to the static ForwardingState
 * values that onpickTarget saves before opening the contact chooser. The price and sendsms click
 * handlers build a server URL from the Utils parts and, after a connectivity check, hand it to a
 * loader task. The two post methods read the same fields at call time, URL-encode them into a form
 * body and return the last line of the server's reply. showResult turns a JSON reply into alert
 * dialogs, then loads an interstitial ad and shows it once it has loaded.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.InAppBillingCodeFiles.ForwardingState;
import sale.apps.cmb.InAppBillingCodeFiles.ui.dialogs.Toaster;
import sale.apps.cmb.util.Utils;

public class ActivityOutText extends Activity {
    /**
     * Null until showResult creates it, so loadAd and showInterstitial must not run before that.
     */
    public InterstitialAd interstitialAd;
    private EditText targetNumberField;
    private EditText virtualNumberField;
    EditText messageField;

    /**
     * Builds an ad request and loads the interstitial ad with it.
     */
    private void loadAd() {
        // Loading is asynchronous; the listener set in showResult shows the ad when it arrives.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Posts the hashed device id, usecase=sms and the encoded target number, and returns only the
     * last line of the reply, or null if the body is empty. It does blocking network I/O, so it
     * belongs off the main thread. Any IOException from connecting, writing or reading reaches the
     * caller after the finally block has released the stream and the connection.
     */
    final String postSmsRequest(String urlString) throws IOException {
        String responseString = null;
        InputStream is = null;

        String targetNumber = null;
        String userId = Utils.getHashedDeviceId(ActivityOutText.this);
        targetNumber = targetNumberField.getText().toString();
        // Encoding keeps form syntax intact: a leading + becomes %2B, so the server decodes it as
        // a plus rather than a space.
        String encodedTarget = URLEncoder.encode(targetNumber, "utf-8");

        HttpURLConnection conn = null;
        String params = "user=" + userId + "&usecase=sms&to=" + encodedTarget;
        try {
            byte[] postData = params.getBytes("UTF-8");
            // Content-Length must count bytes, so it is taken from the encoded byte array and not
            // from the string's length.
            int postDataLength = postData.length;
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            // The read gives up after 20 s without data and the connect after 35 s; either way a
            // SocketTimeoutException, which is an IOException, is thrown.
            conn.setReadTimeout(20000 /* milliseconds */);
            conn.setConnectTimeout(35000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true); // this is to set the method to POST
            conn.setDoInput(true);
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            conn.setUseCaches(false);
            // The body has to be written and closed before the reply stream is requested.
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(postData);
            wr.close();
            is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // Each line overwrites the one before, so a reply of "a\nb" yields "b".
            while ((line = reader.readLine()) != null) {
                responseString = line;
            }
        }
        finally {
            // Runs on both success and failure; an exception thrown by close here would replace
            // one thrown in the try.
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
     * Same request pattern as postSmsRequest, but the body sends the device id as both user and
     * pass, the virtual number as servicePhoneName, the target as recipients, and the message
     * text.
     */
    final String postMessageRequest(String urlString) throws IOException {
        String responseString = null;
        InputStream is = null;

        String targetNumber = null;
        String message = null;
        String virtualNumber = null;
        String userId = Utils.getHashedDeviceId(ActivityOutText.this);
        targetNumber = targetNumberField.getText().toString();
        virtualNumber = virtualNumberField.getText().toString();
        message = messageField.getText().toString();
        String encodedTarget = URLEncoder.encode(targetNumber, "utf-8");
        String encodedVirtual = URLEncoder.encode(virtualNumber, "utf-8");
        // Encoding stops characters such as & or = in the message from splitting it into extra
        // form fields: "a&b" is sent as "a%26b".
        String encodedMessage = URLEncoder.encode(message, "utf-8");

        HttpURLConnection conn = null;
        String params = "user=" + userId + "&pass=" + userId + "&servicePhoneName=" + encodedVirtual + "&recipients=" + encodedTarget + "&message=" + encodedMessage;
        try {
            byte[] postData = params.getBytes("UTF-8");
            int postDataLength = postData.length;
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(20000 /* milliseconds */);
            conn.setConnectTimeout(35000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true); // this is to set the method to POST
            conn.setDoInput(true);
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            conn.setUseCaches(false);
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(postData);
            wr.close();
            is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = reader.readLine()) != null) {
                responseString = line;
            }
        }
        finally {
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
     * Does nothing if the ad has not finished loading; the onAdLoaded listener calls it once
     * isLoaded is true.
     */
    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Check network connection and send SMS request if connected.
     *
     * @param urlString
     */
    public void sendSms(String urlString) {
        // When offline, only a short toast is shown and no task is started.
        if (Utils.isNetworkConnected(this)) {
            new OutTextRetryLoader(this).execute(new String[]{urlString});
        } else {
            Toast.makeText(this, "No Internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Check network connection and fetch urlString.
     *
     * @param urlString
     */
    public void fetchPrice(String urlString) {
        // Same check as sendSms, but the URL goes to an OutTextLoader rather than an
        // OutTextRetryLoader.
        if (Utils.isNetworkConnected(this)) {
            new OutTextLoader(this).execute(new String[]{urlString});
        } else {
            Toast.makeText(this, "No Internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows every message of the JSON `result` array, then loads an interstitial ad.
     *
     * @param resultString
     */
    public void showResult(String resultString) {
        // Expects a shape such as {"result":[{"message":"..."}]}; each entry opens its own dialog,
        // so two entries give two dialogs.
        try {
            JSONObject jsonObject = new JSONObject(resultString);
            JSONArray resultArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject resultObject = resultArray.getJSONObject(i);
                String msg = resultObject.getString("message");
                Utils.showAlertDialog(this,"Info", msg);
            }
            // The ad is set up only when every entry has parsed; an exception above jumps straight
            // to the catch and skips it.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            loadAd();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    showInterstitial();
                }
            });
        }
        catch (Exception e) {
            Utils.showAlertDialog(this, "Info", "We cannot execute your request. Please, try again or contact support.");
            Log.e("ERROR", String.valueOf(e.getMessage()));
        }
    }

    /**
     * The superclass is not called, so back does not finish this screen; HomeActivity is opened on
     * top of it.
     */
    @Override
    public void onBackPressed() {
        Intent mainIntent = new Intent(ActivityOutText.this, HomeActivity.class);

        startActivity(mainIntent);
    }

    /**
     * Binds the text fields and fills them from the intent extras or the saved forwarding state.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activity_out_text);

        // onpickTarget looks up these same three ids, so the two places must stay in step.
        targetNumberField = (EditText) findViewById(R.id.verifycode);
        virtualNumberField = (EditText) findViewById(R.id.real);
        messageField = (EditText) findViewById(R.id.forwardname);

        // Returning true consumes the touch, so the field's own touch handling does not run; focus
        // and the keyboard are set here by hand.
        messageField.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                messageField.requestFocus();
                Utils.showKeyboard(ActivityOutText.this, messageField);

                return true;
            }
        });

        // With no extras at all, every field keeps its layout default and ForwardingState is never
        // read.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String virtual = extras.getString("virtual");
            // An extra that is present but empty, as MyNumbersAdapter sends for target and
            // message, is not null, so it wins over the saved ForwardingState value.
            if (virtual == null && ForwardingState.virtualNumber != null) {
                virtual = ForwardingState.virtualNumber;
            }

            if (virtual != null) {
                virtualNumberField.setText(virtual);
            }

            String target = extras.getString("target");
            if (target == null && ForwardingState.targetNumber != null) {
                target = ForwardingState.targetNumber;
            }
            // With an empty target, focus goes to the target field so the user can type one.
            if (target == null || target.compareToIgnoreCase("") == 0) {
                targetNumberField.requestFocus();
            }
            else
            {
                try {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    // Utils.getCountryCode supplies the default region for numbers written without
                    // a leading +. The parsed number is then formatted in international form
                    // before Utils normalizes it.
                    target = phoneUtil.format(phoneUtil.parse(target, Utils.getCountryCode(getApplicationContext())), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    target = Utils.normalizePhoneNumber(target);

                    targetNumberField.setText(target);

                    // Focus moves to the message only after a valid target has been set, and the
                    // keyboard is forced visible only if that focus request succeeds.
                    if(messageField.requestFocus()){
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
                catch (NumberParseException e) {
                    new Toaster(this).showShort("The target phone number is not valid.");
                }
            }

            String message = extras.getString("message");
            if (message == null && ForwardingState.message != null) {
                message = ForwardingState.message;
            }
            if (message != null) {
                messageField.setText(message);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_out_text, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies all three fields into ForwardingState before opening CallChooserActivity; onCreate
     * reads them back when its extras lack a value. The extras tell the chooser that a target is
     * wanted for the outsms screen.
     */
    public void onpickTarget(View view) {
        EditText field = (EditText) findViewById(R.id.verifycode);
        ForwardingState.targetNumber = field.getText().toString();
        field = (EditText) findViewById(R.id.real);
        ForwardingState.virtualNumber = field.getText().toString();
        field = (EditText) findViewById(R.id.forwardname);
        ForwardingState.message = field.getText().toString();

        Intent intent = new Intent(this, CallChooserActivity.class);
        intent.putExtra("usecase", "target");
        intent.putExtra("screen", "outsms");
        startActivity(intent);
    }

    /**
     * Click handler that requests the SMS price.
     * @param v
     */
    public void price(View v) {
        String baseUrl = Utils.getBaseUrl();
        String appName = Utils.getAppName();
        String domainSuffix = Utils.getDomainSuffix();
        String apiPath = Utils.getApiPath();
        // The four Utils parts are joined with no separator added between them, followed by the
        // script path.
        String urlString = baseUrl + appName + domainSuffix + apiPath + "/pn_price.php";
        fetchPrice(urlString);
    }

    /**
     * Click handler that sends the SMS.
     * @param v
     */
    public void sendsms(View v) {
        String baseUrl = Utils.getBaseUrl();
        String appName = Utils.getAppName();
        String domainSuffix = Utils.getDomainSuffix();
        String apiPath = Utils.getApiPath();
        String urlString = baseUrl + appName + domainSuffix + apiPath + "/pn_send_sms.php";
        sendSms(urlString);
    }
}
