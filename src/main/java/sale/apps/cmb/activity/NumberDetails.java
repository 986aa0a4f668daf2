/*
 * Shows one virtual number's details, taken from the launching intent's extras, and offers actions
 * on that number. onCreate fills four text views and the number fields. The handlers configure,
 * extend, outcall and outsms pass those fields on as extras to other screens. stopForwarding asks
 * for confirmation and then hands the stop-forwarding URL to NumberDetailsLoadTask. post builds
 * the form request from the displayed number, and handleResult parses a JSON reply. The forward
 * text view also holds state: the text "not configured" marks forwarding as off. onCreate and
 * handleResult set it, and stopForwarding checks it before asking.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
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

import sale.apps.cmb.util.Preferences;
import sale.apps.cmb.util.Utils;

public class NumberDetails extends Activity {
    private TextView numberTextView;
    private TextView nameTextView;
    private TextView expireTextView;
    private TextView forwardTextView;
    /**
     * Holds the "number" extra. It goes out as "virtual" to the forwarding, extend, call and SMS
     * screens.
     */
    private String virtualNumber;
    private String forwardNumber;
    /**
     * realNumber and forwardNumber both hold the "forward" extra. realNumber goes to forwarding
     * setup as "real", and forwardNumber goes to the call and SMS screens as "real".
     */
    private String realNumber;
    /**
     * Holds the "forwardname" extra, passed back to forwarding setup so it can show the current
     * name.
     */
    private String forwardName;

    /**
     * Sends one form-encoded POST and returns the last line of the body, or null if the body has
     * no lines. The service number is read from numberTextView, so onCreate must have bound the
     * views first. The hashed device id fills both user and pass and is not encoded; the service
     * number is URL-encoded, so "+1 555" becomes "%2B1+555".
     */
    final String post(String posturl) throws IOException {
        InputStream is = null;
        String result = null;
        HttpURLConnection httpURLConnection = null;
        try {
            String deviceId = Utils.getHashedDeviceId(this);
            String data = "user=" + deviceId + "&pass=" + deviceId + "&servicenumber=" + URLEncoder.encode(this.numberTextView.getText().toString(), "utf-8");
            // Content-Length must be the byte count of the UTF-8 body, so the length is taken from
            // the encoded bytes rather than from the string.
            byte[] dataBytes = data.getBytes("UTF-8");
            int dataLength = dataBytes.length;
            httpURLConnection = (HttpURLConnection) new URL(posturl).openConnection();
            // A stalled read gives up after 20 s and a connect after 35 s. The resulting
            // IOException leaves post after the finally block has run.
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.setConnectTimeout(35000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestProperty("charset", "utf-8");
            httpURLConnection.setRequestProperty("Content-Length", Integer.toString(dataLength));
            httpURLConnection.setUseCaches(false);
            // The body is written and the stream closed before getInputStream, which sends the
            // request and waits for the response status.
            DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
            wr.write(dataBytes);
            wr.close();
            is = httpURLConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            // Keeps only the last line of the response
            while (true) {
                String line = rd.readLine();
                if (line == null) {
                    break;
                }
                result = line;
            }
            return result;
        } finally {
            // The stream is closed and the connection released on both paths.
            if (is != null) {
                is.close();
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Expects a JSON object whose "result" array holds objects with "message" and "info". A
     * missing key or malformed content falls into the catch, which shows one generic dialog.
     * Otherwise one dialog opens per entry, so a two-entry array opens two dialogs.
     */
    public void handleResult(String content) {
        try {
            JSONArray messages = new JSONObject(content).getJSONArray("result");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject json = messages.getJSONObject(i);
                String message = json.getString("message");
                String info = json.getString("info");
                // The match ignores case, so "STOP_OK" also counts. After it, stopForwarding shows
                // the not-configured notice instead of the confirmation.
                if (info.compareToIgnoreCase("stop_ok") == 0) {
                    this.forwardTextView.setText("not configured");
                }
                Utils.showAlertDialog(this, "Info", message);
            }
        } catch (Exception e) {
            Utils.showAlertDialog(this, "Info", "We cannot execute your request. Please, try again or contact support.");
            Log.e("ERROR", e.getMessage());
        }
    }

    /**
     * Opens forwarding setup with the real number, its name and the virtual number exactly as they
     * arrived in this screen's extras.
     */
    public void configure(View v) {
        Intent intent = new Intent(v.getContext().getApplicationContext(), ConfigureForwardingActivity.class);
        intent.putExtra("real", this.realNumber);
        intent.putExtra("forwardname", this.forwardName);
        intent.putExtra("virtual", this.virtualNumber);
        v.getContext().startActivity(intent);
    }

    public void deleteNumber(View v) {
        // One listener serves both buttons and tells them apart by the which code. Cancel
        // dismisses the dialog.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        return;
                    default:
                        return;
                }
            }
        };
        new AlertDialog.Builder(v.getContext()).setMessage("You will not be able to use this number after deletition, are you sure?").setPositiveButton("Delete", dialogClickListener).setNegativeButton("Cancel", dialogClickListener).show();
    }

    public void extend(View v) {
        Intent intent = new Intent(v.getContext().getApplicationContext(), ExtendActivity.class);
        intent.putExtra("virtual", this.virtualNumber);
        v.getContext().startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Starts the home screen without calling super, so the back key does not finish this
        // activity and it stays on the stack under the new screen.
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_details);
        this.numberTextView = (TextView) findViewById(R.id.numberText);
        this.nameTextView = (TextView) findViewById(R.id.nameText);
        this.expireTextView = (TextView) findViewById(R.id.expireValue);
        this.forwardTextView = (TextView) findViewById(R.id.forwardValue);
        // Without extras the views keep their layout text and all four number fields stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String number = extras.getString("number");
            String name = extras.getString("name");
            String expire = extras.getString("expire");
            String forward = extras.getString("forward");
            String fname = extras.getString("forwardname");
            this.realNumber = forward;
            this.forwardName = fname;
            this.forwardNumber = forward;
            this.virtualNumber = number;
            // Only two empty extras join to a single space. For example, forward "" and fname ""
            // give " ", which is shown as "not configured". Forward "123" with fname "" gives "123
            // " and is shown unchanged.
            String realNumberFull = forward + " " + fname;
            if (realNumberFull.compareToIgnoreCase(" ") == 0) {
                realNumberFull = "not configured";
            }
            this.numberTextView.setText(number);
            this.nameTextView.setText(name);
            this.expireTextView.setText(expire);
            this.forwardTextView.setText(realNumberFull);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_number_details, menu);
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
     * The empty target makes OutCallActivity put focus on its target field. "NumberDetails" is
     * recorded as the previous page before the call screen starts.
     */
    public void outcall(View v) {
        Intent intent = new Intent(v.getContext().getApplicationContext(), OutCallActivity.class);
        intent.putExtra("virtual", this.virtualNumber);
        intent.putExtra("real", this.forwardNumber);
        intent.putExtra("target", "");
        Preferences.setPrevPage(v.getContext().getApplicationContext(), "NumberDetails");
        v.getContext().startActivity(intent);
    }

    /**
     * Works like outcall but opens the SMS screen, and also sends an empty message.
     */
    public void outsms(View v) {
        Intent intent = new Intent(v.getContext().getApplicationContext(), ActivityOutText.class);
        intent.putExtra("virtual", this.virtualNumber);
        intent.putExtra("real", this.forwardNumber);
        intent.putExtra("message", "");
        intent.putExtra("target", "");
        Preferences.setPrevPage(v.getContext().getApplicationContext(), "NumberDetails");
        v.getContext().startActivity(intent);
    }

    public void stopForwarding(View v) {
        // Relies on the text set by onCreate or by a "stop_ok" reply. The comparison ignores case.
        if (this.forwardTextView.getText().toString().compareToIgnoreCase("not configured") == 0) {
            Utils.showAlertDialog(this, "Info", "Call forwarding is not configured for this number.");
            return;
        }
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        return;
                    // The request is sent only after confirmation.
                    case DialogInterface.BUTTON_POSITIVE:
                        // The endpoint URL is assembled from the Utils parts. Without a network
                        // connection only a toast is shown and nothing is sent.
                        String URL = Utils.getBaseUrl() + Utils.getAppName() + Utils.getDomainSuffix() + Utils.getApiPath() + "/pn_stop_forwarding.php";
                        if (Utils.isNetworkConnected(NumberDetails.this)) {
                            // The task gets this activity and a one-element URL array.
                            new NumberDetailsLoadTask(NumberDetails.this).execute(new String[]{URL});
                            return;
                        } else {
                            Toast.makeText(NumberDetails.this, "No Internet connection...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    default:
                        return;
                }
            }
        };
        new AlertDialog.Builder(v.getContext()).setMessage("You will not be able to receive calls if you stop the call forwarding, are you sure?").setPositiveButton("Stop", dialogClickListener).setNegativeButton("Cancel", dialogClickListener).show();
    }
}
