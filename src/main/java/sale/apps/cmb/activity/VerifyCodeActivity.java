/*
 * Lets the user enter a verification code for a forwarding setup whose real number, name and
 * virtual number arrive as intent extras. verify checks the code locally and starts a
 * VerifyCodeLoader. That loader calls sendVerifyRequest on its background thread and hands the
 * server's reply to handleVerifyResponse on the UI thread. handleVerifyResponse either confirms
 * the setup and leads to HomeActivity or shows the server's message. resend returns to
 * ConfigureForwardingActivity with the same three values.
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
import android.widget.EditText;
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

public class VerifyCodeActivity extends Activity {
    /**
     * These fields are filled from extras in onCreate and stay null when the intent carries none;
     * sendVerifyRequest and resend both read them.
     */
    private String realNumber = null;
    private String realName = null;
    private String virtualNumber = null;

    /**
     * This is a blocking HTTP POST meant for VerifyCodeLoader's background thread. The code is
     * read from the input field when the request is built, not when verify checked it.
     */
    final String sendVerifyRequest(String requestUrl) throws IOException {
        String responseString = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            String deviceId=Utils.getHashedDeviceId(this);
            EditText verifyCode = (EditText)findViewById(R.id.verifycode);
            String code = verifyCode.getText().toString();
            // The hashed device id serves as both user and pass. The three stored values are
            // URL-encoded but the code is appended as typed. A null field makes URLEncoder.encode
            // throw before any connection opens, and the loader counts that as a failed attempt.
            String postData="user="+deviceId+"&pass="+deviceId+"&to="+ URLEncoder.encode(realNumber, "utf-8")+"&code="+code+"&name="+URLEncoder.encode(realName, "utf-8")+"&servicenumber="+URLEncoder.encode(virtualNumber, "utf-8");
            byte[] postDataBytes = postData.getBytes("UTF-8");
            // The length is taken from the UTF-8 bytes rather than the characters, so a name with
            // non-ASCII letters still gets a correct Content-Length header.
            int postDataLength = postDataBytes.length;
            URL url = new URL(requestUrl);
            conn= (HttpURLConnection) url.openConnection();
            // Reads time out after 20 s and connecting after 35 s, so a stalled server makes the
            // call throw instead of blocking indefinitely.
            conn.setReadTimeout(20000);// milliseconds
            conn.setConnectTimeout(35000);// milliseconds
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty( "charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            conn.setUseCaches(false);
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(postDataBytes);
            wr.close();

            // Starts the query
            is = conn.getInputStream();
            BufferedReader rd= new BufferedReader(new InputStreamReader(is));
            String line;
            // only the last line of the response is kept
            while ((line = rd.readLine()) != null) {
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
     * Expects a JSON object whose "result" array holds objects with "message" and "info" keys.
     * Each element is handled in turn, so several elements produce several dialogs.
     */
    public void handleVerifyResponse(String response){
        try{
            JSONObject jobj=new JSONObject(response);
            JSONArray jArray = jobj.getJSONArray("result");

            for(int i=0;i<jArray.length();i++)
            {
                JSONObject childJSONObject = jArray.getJSONObject(i);

                String message=childJSONObject.getString("message");
                // getString throws when "info" is absent, so such an element ends in the generic
                // error alert below.
                childJSONObject.getString("info");
                // A "code_ok" message, in any letter case, gets a confirmation dialog whose OK
                // button opens HomeActivity. Any other message is shown as-is in an info alert.
                if (message.compareToIgnoreCase("code_ok")==0) {

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1.setMessage("Call forwarding has been configured. You can start using your phone number.");
                    builder1.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    switch (id) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            dialog.dismiss();
                                            Intent homeIntent=new Intent(VerifyCodeActivity.this, HomeActivity.class);

                                            startActivity(homeIntent);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            break;
                                    }

                                }
                            }).show();


                }else{
                    Utils.showAlertDialog(this, "Info", message);
                }

            }

        } catch(Exception e) {
            // Reached for invalid JSON or a missing key; the user sees a generic retry message.
            Utils.showAlertDialog(this, "Info", "We cannot execute your request. Please, try again or contact support.");
            Log.e("ERROR", e.getMessage());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            realNumber = extras.getString("real");
            // The real number is displayed in the view whose id is virtual.
            TextView realNumberView = (TextView) findViewById(R.id.virtual);
            realNumberView.setText(realNumber);
            realName = extras.getString("realName");
            virtualNumber=extras.getString("virtual");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_verify_code, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Reopens ConfigureForwardingActivity with the stored values. The name is passed under the
     * "forwardname" key there, while this activity reads it from "realName".
     */
    public void resend(View v){
        Intent forwardingIntent=new Intent(this, ConfigureForwardingActivity.class);
        forwardingIntent.putExtra("real",realNumber);
        forwardingIntent.putExtra("forwardname",realName);
        forwardingIntent.putExtra("virtual",virtualNumber);
        startActivity(forwardingIntent);
    }
    public void verify(View v){
        EditText verifyCode = (EditText)findViewById(R.id.verifycode);
        String code = verifyCode.getText().toString();
        // Codes shorter than four characters are rejected locally: "123" shows an alert, while
        // "1234" goes on to the server.
        if (code.length() < 4) {
            Utils.showAlertDialog(this, "Info", "Please, enter a valid verification code!");
        }else{
            String url = Utils.getBaseUrl() + Utils.getAppName() + Utils.getDomainSuffix() + Utils.getApiPath() + "/pn_verify.php";
            // Connectivity is checked first, so no loader is started while offline.
            if (Utils.isNetworkConnected(this)) {
                VerifyCodeLoader urlLoader = new VerifyCodeLoader(this);
                urlLoader.execute(new String[]{url});
            } else {
                Utils.showAlertDialog(this, "Info", "No Internet connection. Please, make sure you are connected to internet.");
            }
        }
    }

}
