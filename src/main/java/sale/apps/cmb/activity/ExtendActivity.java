/*
 * Requests an extension of the user's virtual number for the plan chosen in a RadioGroup. onCreate
 * shows the virtual extra in a TextView. extend checks connectivity and hands the
 * pn_extend_number.php URL to ExtendLoadTask. postData posts the displayed number and the plan
 * index, and handleResponse reports the outcome. On number_extended a dialog offers a return to
 * HomeActivity; any other message is shown as-is.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class ExtendActivity extends Activity {
	private TextView virtualNumberView;
	
	/**
	 * Posts a URL-encoded body of the hashed device id (sent as both user and pass), the displayed
	 * virtual number and the plan index. Returns the last response line, or null for an empty
	 * body. This is blocking I/O and must stay off the main thread; IOExceptions propagate after
	 * the stream is closed.
	 */
	final String postData(String urlString) throws IOException {
		String response = null;
		
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			String userId = Utils.getHashedDeviceId(this);
			// The number is read back from the TextView, so it is whatever onCreate put there, or
			// the layout's own text when no usable virtual extra arrived.
			String number = URLEncoder.encode(((TextView) findViewById(R.id.virtual)).getText().toString(), "utf-8");
			RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup);
			// plan is the checked button's position among the group's children, for example 0 for
			// the first, or -1 when none is checked.
			String urlParameters = "user=" + userId
							+ "&pass=" + userId
							+ "&number=" + number
							+ "&plan=" + rg.indexOfChild(rg.findViewById(rg.getCheckedRadioButtonId()))
							;
			
			byte[] postData = urlParameters.getBytes( "UTF-8" );
			int postDataLength = postData.length;
			
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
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
			// Earlier lines are overwritten, so only the final line is returned.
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
	 * Handles each entry of the result array in turn. A null or malformed response, or an entry
	 * without message, goes to the catch and shows the generic error.
	 */
	public void handleResponse(String response) {
		try {
        	JSONArray result = new JSONObject(response).getJSONArray("result");
			for(int i = 0 ; i < result.length(); i++) {
				JSONObject entry = result.getJSONObject(i);
				String message = entry.getString("message");
				if (message.compareToIgnoreCase("number_extended") == 0) {
			    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    	    @Override
			    	    public void onClick(DialogInterface dialog, int which) {
			    	        switch (which){
			    	        case DialogInterface.BUTTON_POSITIVE:
			    	        	dialog.dismiss();
			    	        	Intent intent = new Intent(ExtendActivity.this, HomeActivity.class);
			    	        	ExtendActivity.this.startActivity(intent);
			    	            break;

			    	        case DialogInterface.BUTTON_NEGATIVE:
			    	        	dialog.dismiss();
			    	            break;
			    	        }
			    	    }
			    	};

			    	// OK dismisses the dialog and opens HomeActivity. This activity is not
			    	// finished and remains on the back stack.
			    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    	builder.setMessage("Your phone number was extended. You will be redirected to the home page now.")
			    	    .setPositiveButton("OK", dialogClickListener).show();
				} else {
					Utils.showAlertDialog(this, "Info", message);
		        }
			}
		} catch (Exception e) {
			Utils.showAlertDialog(this, "Info", "We cannot execute your request. Please, try again or contact support.");
        	Log.e("ERROR", e.getMessage());
		}		
	}

	public void extend(View view) {
		String url = Utils.getBaseUrl() + Utils.getAppName() + Utils.getDomainSuffix() + Utils.getApiPath() + "/pn_extend_number.php";
        if (Utils.isNetworkConnected(this)) {
			new ExtendLoadTask(this).execute(url);
        } else {
			Utils.showAlertDialog(this, "Info", "No Internet connection. Please, make sure you are connected to internet.");
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extend);
		
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	String virtual = extras.getString("virtual");
        	// An absent or empty virtual extra leaves the TextView with its layout text, which
        	// postData then sends.
        	if (virtual != null && virtual.compareToIgnoreCase("") != 0) {
        	    virtualNumberView  = (TextView)findViewById(R.id.virtual);
        	    virtualNumberView.setText(virtual);
        	}
        }
	}

}
