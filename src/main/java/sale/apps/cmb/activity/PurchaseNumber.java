/*
 * Screen for buying the virtual number passed in the "virtual" extra. onCreate shows the number
 * and a note chosen from the "ability" extra. purchase builds the purchase URL and, when online,
 * hands it to PurchaseNumberLoadTask. post builds the form from the number, the friendly name and
 * the selected plan. handleResult reads the JSON reply, and a "number_purchased" message leads to
 * forwarding setup for the same number.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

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

import sale.apps.cmb.util.Utils;

public class PurchaseNumber extends Activity {
    /**
     * Assigned only when a non-empty "virtual" extra arrives. post and handleResult look the view
     * up by id instead of using this field.
     */
    private TextView virtualTextView;

    /**
     * Sends the purchase form and returns the last line of the body, or null for an empty body.
     * The hashed device id fills both user and pass.
     */
    final String post(String posturl) throws IOException {
        InputStream is = null;
        String result = null;
        HttpURLConnection httpURLConnection = null;
        try {
            String deviceId = Utils.getHashedDeviceId(this);
            String enc_virtual = URLEncoder.encode(((TextView) findViewById(R.id.virtual)).getText().toString(), "utf-8");
            String enc_friendly = URLEncoder.encode(((EditText) findViewById(R.id.friendlyName)).getText().toString(), "utf-8");
            RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
            // The plan is the position of the checked radio button
            String plan = "" + rg.indexOfChild(rg.findViewById(rg.getCheckedRadioButtonId()));
            // The number and friendly name are URL-encoded; the plan index and device id are sent
            // as they are.
            String data = "user=" + deviceId + "&pass=" + deviceId + "&number=" + enc_virtual + "&plan=" + plan + "&friendlyname=" + enc_friendly;
            byte[] dataBytes = data.getBytes("UTF-8");
            int dataLength = dataBytes.length;
            httpURLConnection = (HttpURLConnection) new URL(posturl).openConnection();
            // Reads wait up to 20 s and connects up to 35 s. A timeout ends post with an
            // IOException once the finally block has closed the stream and disconnected.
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
     * Each "result" entry is handled on its own. A "number_purchased" message, matched ignoring
     * case, opens the forwarding prompt, and any other message is shown as is. Malformed content
     * or a missing "message" key shows the generic dialog.
     */
    public void handleResult(String content) {
        try {
            JSONArray messages = new JSONObject(content).getJSONArray("result");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject json = messages.getJSONObject(i);
                String message = json.getString("message");
                if (message.compareToIgnoreCase("number_purchased") == 0) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    return;
                                case DialogInterface.BUTTON_POSITIVE:
                                    // On OK the virtual number is read again from the view, so the
                                    // setup screen gets whatever the view shows at that moment.
                                    dialog.dismiss();
                                    Intent intent = new Intent(PurchaseNumber.this, ConfigureForwardingActivity.class);
                                    intent.putExtra("virtual", ((TextView) PurchaseNumber.this.findViewById(R.id.virtual)).getText().toString());
                                    PurchaseNumber.this.startActivity(intent);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // The prompt has only an OK button, so the user can continue only to
                    // forwarding setup or leave the dialog.
                    new AlertDialog.Builder(this).setMessage("Your phone number was purchased. Now you need to configure call forwarding.").setPositiveButton("OK", dialogClickListener).show();
                } else {
                    Utils.showAlertDialog(this, "Info", message);
                }
            }
        } catch (Exception e) {
            Utils.showAlertDialog(this, "Info", "We cannot execute your request. Please, try again or contact support.");
            Log.e("ERROR", e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_number);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String virtual = extras.getString("virtual");
            // A null or empty number leaves the layout's own text in the view.
            if (!(virtual == null || virtual.compareToIgnoreCase("") == 0)) {
                this.virtualTextView = (TextView) findViewById(R.id.virtual);
                this.virtualTextView.setText(virtual);
            }
            String ability = extras.getString("ability");
            // Each ability text must match in full, ignoring case. For example, "voice only - no
            // sms" selects the first note.
            if (ability.compareToIgnoreCase("Voice Only - NO SMS") == 0) {
                TextView message = (TextView) findViewById(R.id.message);
                message.setText("Cannot send and receive SMS( only Voice ).");
                message.setVisibility(View.VISIBLE);
            } else if (ability.compareToIgnoreCase("Voice, Domestic SMS") == 0) {
                TextView message = (TextView) findViewById(R.id.message);
                message.setText("Can send and receive SMS only in the country of Origin.");
                message.setVisibility(View.VISIBLE);
            } else if (ability.compareToIgnoreCase("Domestic Voice, NO SMS") == 0) {
                TextView message = (TextView) findViewById(R.id.message);
                message.setText("Can send and receive phone calls only in the country of Origin.SMS is not supported.");
                message.setVisibility(View.VISIBLE);
            } else {
                TextView message = (TextView) findViewById(R.id.message);
                message.setText("");
                // An unrecognised ability takes no space.
                message.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Purchases go to pn_purchase_number.php. When offline, an alert dialog is shown rather than a
     * toast, and nothing is sent.
     */
    public void purchase(View v) {
        String URL = Utils.getBaseUrl() + Utils.getAppName() + Utils.getDomainSuffix() + Utils.getApiPath() + "/pn_purchase_number.php";
        if (Utils.isNetworkConnected(this)) {
            new PurchaseNumberLoadTask(this).execute(new String[]{URL});
        } else {
            Utils.showAlertDialog(this, "Info", "No Internet connection. Please, make sure you are connected to internet.");
        }
    }
}
