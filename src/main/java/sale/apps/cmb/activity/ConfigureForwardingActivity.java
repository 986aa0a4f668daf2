/*
 * Lets the user link a real phone number to a virtual number and submit the pair to the send-code
 * endpoint. onCreate pre-fills the form from intent extras, falling back to the static fields of
 * ForwardingState. onpickReal saves the form into those same static fields before opening
 * CallChooserActivity, so the values survive the round trip. sendcode checks connectivity and
 * hands the endpoint URL to ForwardingLoader. postData reads the form and posts it, and
 * handleResponse turns the server's JSON result array into a dialog or the next screen.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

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

import sale.apps.cmb.InAppBillingCodeFiles.ForwardingState;
import sale.apps.cmb.util.Utils;

public class ConfigureForwardingActivity extends Activity {
	private EditText realNumberField;
	private EditText forwardNameField;
	/**
	 * Set only in onCreate, from the virtual extra or ForwardingState.virtualNumber, and only when
	 * non-empty. Otherwise it stays null, and URLEncoder.encode in postData then throws.
	 */
	private String virtualNumber;
	
	/**
	 * Builds a URL-encoded body from the form fields and the hashed device id, POSTs it to urlString,
	 * and returns the last line of the response, or null when the body is empty. It does blocking
	 * network I/O, so Android forbids calling it on the main thread. An IOException propagates
	 * after the input stream is closed.
	 */
	final String postData(String urlString) throws IOException {
		String response = null;
		
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			// The same hashed device id is sent as both user and pass.
			String userId = Utils.getHashedDeviceId(this);
			String realNumber = URLEncoder.encode(((EditText) findViewById(R.id.real)).getText().toString(), "utf-8");
			String forwardName = URLEncoder.encode(((EditText) findViewById(R.id.forwardname)).getText().toString(), "utf-8");
			String serviceNumber = URLEncoder.encode(virtualNumber, "utf-8");
			RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
			// method is the checked button's position among the RadioGroup's children, for example
			// 1 when the second is checked. With nothing checked, getCheckedRadioButtonId gives
			// -1, findViewById finds no view, and indexOfChild yields -1. Unlike the user-typed
			// fields, userId is added without encoding.
			String urlParameters = "user=" + userId
							+ "&pass=" + userId 
							+ "&to=" + realNumber
							+ "&method=" + rg.indexOfChild(rg.findViewById(rg.getCheckedRadioButtonId()))
							+ "&name=" + forwardName
							+ "&servicenumber=" + serviceNumber
							;
			
			// Content-Length counts bytes, so it is taken from the UTF-8 bytes actually written
			// rather than from the string's length.
			byte[] postData = urlParameters.getBytes( "UTF-8" );
			int postDataLength = postData.length;
			
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			// A 20 s read limit and a 35 s connect limit; when either expires, the call throws a
			// SocketTimeoutException out of postData.
			conn.setReadTimeout(20000 /* milliseconds */);
			conn.setConnectTimeout(35000 /* milliseconds */);
			conn.setRequestMethod("POST");
			conn.setDoOutput( true );
			conn.setDoInput( true );
			conn.setRequestProperty( "charset", "utf-8");
			conn.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
			conn.setUseCaches( false );
			
			//Send request
            DataOutputStream wr = new DataOutputStream(
                        conn.getOutputStream ());
            wr.write( postData );		
            wr.close();

			is = conn.getInputStream();
			
			// Keep the last line of the response
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			// Each line overwrites the last, so a reply of "a" then "b" returns "b". The JSON that
			// handleResponse parses must therefore sit on the final line.
			while ((line = rd.readLine()) != null) {
				response = line;
			}
		} finally {
			if (is != null) {
				is.close();
			} 
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

	/**
	 * Parses {"result":[...]} and acts on each entry's message: verify_ok opens VerifyCodeActivity
	 * with the form values, connected shows a confirmation that leads home, and anything else is
	 * shown verbatim. A null response, bad JSON, or an entry lacking message or info lands in the
	 * catch and shows the generic error. Entries are handled in turn, so several entries can stack
	 * several dialogs or launches.
	 */
	public void handleResponse(String response) {
		try {
        	JSONArray result = new JSONObject(response).getJSONArray("result");
			for(int i = 0 ; i < result.length(); i++) {
				JSONObject entry = result.getJSONObject(i);
				String message = entry.getString("message");
				entry.getString("info");
				if (message.compareToIgnoreCase("verify_ok") == 0) {
					Intent intent = new Intent(this, VerifyCodeActivity.class);
				    String realNumber = ((EditText)findViewById(R.id.real)).getText().toString();
					forwardNameField = (EditText)findViewById(R.id.forwardname);
					String forwardName = forwardNameField.getText().toString();
				    intent.putExtra("real", realNumber);
				    intent.putExtra("realName", forwardName);
				    intent.putExtra("virtual", virtualNumber);
				    RadioGroup rg = ((RadioGroup) findViewById(R.id.radioGroup));
					// The radio choice is saved to ForwardingState so that onCreate can re-check
					// it if this screen is created again.
					ForwardingState.radioIndex = rg.indexOfChild(rg.findViewById(rg.getCheckedRadioButtonId()));
					startActivity(intent);
			    } else if (message.compareToIgnoreCase("connected") == 0) {
			    	
			    	// OK dismisses the dialog and opens HomeActivity. This activity is not
			    	// finished, so it stays on the back stack.
			    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    	    @Override
			    	    public void onClick(DialogInterface dialog, int which) {
			    	        switch (which){
			    	        case DialogInterface.BUTTON_POSITIVE:
			    	        	dialog.dismiss();
			    	        	Intent intent = new Intent(ConfigureForwardingActivity.this, HomeActivity.class);
			    	        	ConfigureForwardingActivity.this.startActivity(intent);
			    	            break;

			    	        case DialogInterface.BUTTON_NEGATIVE:
			    	        	dialog.dismiss();
			    	            break;
			    	        }
			    	    }
			    	};

			    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    	builder.setMessage("Your real phone number is now connected - you can start sending and receiving phone calls and texts via your virtual number.")
			    	    .setPositiveButton("OK", dialogClickListener).show();
			    } else {
					// Any other message string from the server is shown to the user as-is.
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
		setContentView(R.layout.activity_configure_forwarding);
		
		// Without extras, everything below is skipped, including the fallbacks to ForwardingState
		// and the radio restore.
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	String number = extras.getString("real");
        	if (number != null && number.compareToIgnoreCase("") != 0) {
	        	try {
		        	PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
		        	// The real extra is parsed against the device's country code, formatted in
		        	// international form, then passed through Utils.normalizePhoneNumber before it
		        	// is displayed.
		        	number = phoneNumberUtil.format(phoneNumberUtil.parse(number, Utils.getCountryCode(this.getApplicationContext())), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
		        	number = Utils.normalizePhoneNumber(number);
				    realNumberField  = (EditText)findViewById(R.id.real);
				    realNumberField.setText(number);
	        	} catch (NumberParseException ex) {
	        		// An unparsable number leaves the field unchanged
	        	}
			}
        	String virtual = extras.getString("virtual");
        	// A missing virtual extra falls back to the copy saved by onpickReal. An empty string
        	// from either source leaves virtualNumber null.
        	if (virtual == null) {
        		virtual = ForwardingState.virtualNumber;
        	}
        	if (virtual != null && virtual.compareToIgnoreCase("") != 0) {
        		virtualNumber = virtual;
        	}
        	String forwardName = extras.getString("forwardname");
        	if (forwardName == null && ForwardingState.forwardName != null) {
        		forwardName = ForwardingState.forwardName;
        	}
        	if (forwardName != null && forwardName.compareToIgnoreCase("") != 0) {
        		forwardNameField  = (EditText)findViewById(R.id.forwardname);
        		forwardNameField.setText(forwardName);
			}
        	// radioIndex is -1 when nothing was checked at save time, so the restore is skipped.
        	// The child at a stored index is cast to RadioButton.
        	if (ForwardingState.radioIndex > -1) {
        		((RadioButton) ((RadioGroup) findViewById(R.id.radioGroup)).getChildAt(ForwardingState.radioIndex)).setChecked(true);
        	}
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_configure_forwarding, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Copies the whole form, including the radio position and virtualNumber, into the static
	 * ForwardingState fields before leaving, because onCreate restores from them when the screen
	 * is rebuilt. CallChooserActivity receives usecase "real" and screen "configure".
	 */
	public void onpickReal(View v) {
		ForwardingState.realNumber = ((EditText)findViewById(R.id.real)).getText().toString();
		ForwardingState.forwardName = ((EditText)findViewById(R.id.forwardname)).getText().toString();
		RadioGroup rg = ((RadioGroup) findViewById(R.id.radioGroup));
		ForwardingState.radioIndex = rg.indexOfChild(rg.findViewById(rg.getCheckedRadioButtonId()));
		ForwardingState.virtualNumber = virtualNumber;
		
		Intent intent = new Intent(this, CallChooserActivity.class);
		intent.putExtra("usecase", "real");
		intent.putExtra("screen", "configure");
		startActivity(intent);
	}
	
	public void sendcode(View view) {
		// The URL is joined from Utils parts with pn_send_code.php appended. The loader starts
		// only when Utils.isNetworkConnected reports a connection; otherwise an alert is shown and
		// nothing is sent.
		String url = Utils.getBaseUrl() + Utils.getAppName() + Utils.getDomainSuffix() + Utils.getApiPath() + "/pn_send_code.php";
        if (Utils.isNetworkConnected(this)) {
			new ForwardingLoader(this).execute(new String[]{url});
        } else {
			Utils.showAlertDialog(this, "Info", "No Internet connection. Please, make sure you are connected to internet.");
        }
	}
}
