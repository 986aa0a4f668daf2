/*
 * Sends free-text feedback, an optional email and the device's country code to pn_feedback.php,
 * and loads an interstitial ad when the screen opens. onCreate pre-fills the email from
 * Preferences and requests the ad. feedback checks connectivity and hands the URL to
 * FeedbackLoadTask, postData builds and posts the body, and handleResponse shows the server's
 * messages. An email longer than three characters is stored in Preferences, so the next visit
 * starts with it filled in.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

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

public class FeedbackActivity extends Activity {
	/**
	 * Assigned in onCreate. requestAd and showAdIfLoaded dereference it, so they must not run
	 * before onCreate.
	 */
	public InterstitialAd interstitialAd;
	
	/**
	 * POSTs id, body, email and country, and returns the last response line, or null for an empty
	 * body. This is blocking I/O and must stay off the main thread. The email is stored before the
	 * request is made, so it is kept even when sending fails.
	 */
	final String postData(String urlString) throws IOException {
		String response = null;
		
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			String userId = Utils.getHashedDeviceId(this);
			String countryCode = Utils.getCountryCode(this);
			String feedbackBody = URLEncoder.encode(((TextView) findViewById(R.id.feedback)).getText().toString(), "utf-8");
			String feedbackEmail = ((TextView) findViewById(R.id.feedbackEmail)).getText().toString();
			
			if (feedbackEmail.length() > 3) {
				Preferences.setUserEmail(this, feedbackEmail);
			}
			// body and email are URL-encoded; id and country are inserted as they are.
			String urlParameters = "id="
					  + userId
					+ "&body="
					+ feedbackBody
					+ "&email=" + URLEncoder.encode(feedbackEmail, "utf-8")
					+ "&country=" + countryCode;
			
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
			// Each line replaces the previous one, so only the final line reaches the caller.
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

	private void requestAd() {
	    AdRequest adRequest = new AdRequest.Builder().build();
	    interstitialAd.loadAd(adRequest);
	}
	
	public void showAdIfLoaded() {
	    if (interstitialAd.isLoaded()) {
	        interstitialAd.show();
	    }
	}
	
	/**
	 * A number_extended message gets a dialog whose OK opens HomeActivity; every other message is
	 * shown in an info dialog. A null response, bad JSON or a missing message key shows the
	 * generic error instead.
	 */
	public void handleResponse(String response) {
		String message;
		try {
        	JSONArray result = new JSONObject(response).getJSONArray("result");
			for(int i = 0 ; i < result.length(); i++) {
				JSONObject entry = result.getJSONObject(i);
				message = entry.getString("message");
				if (message.compareToIgnoreCase("number_extended") == 0) {
			    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    	    @Override
			    	    public void onClick(DialogInterface dialog, int which) {
			    	        switch (which){
			    	        case DialogInterface.BUTTON_POSITIVE:
			    	        	dialog.dismiss();
			    	        	Intent intent = new Intent(FeedbackActivity.this, HomeActivity.class);
			    	        	FeedbackActivity.this.startActivity(intent);
			    	            break;

			    	        case DialogInterface.BUTTON_NEGATIVE:
			    	        	dialog.dismiss();
			    	            break;
			    	        }
			    	    }
			    	};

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
	
	/**
	 * Closes the screen without sending anything.
	 */
	public void cancel(View view) {
		finish();
	}

	public void feedback(View view) {
		String url = Utils.getBaseUrl() + Utils.getAppName() + Utils.getDomainSuffix() + Utils.getApiPath() + "/pn_feedback.php";
        if (Utils.isNetworkConnected(this)) {
			new FeedbackLoadTask(this).execute(url);
        } else {
			Utils.showAlertDialog(this, "Info", "No Internet connection. Please, make sure you are connected to internet.");
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		// A stored email is restored into the field; null means none was ever stored.
		String userEmail = Preferences.getUserEmail(this);
		if (userEmail != null) {
	    	((EditText)findViewById(R.id.feedbackEmail)).setText(userEmail);
		}
	    
        // The ad object is created before requestAd, because requestAd calls loadAd on this field.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        requestAd();
        
        // The listener is attached after loadAd has already been called, and its callback simply
        // forwards to showAdIfLoaded.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showAdIfLoaded();
            }
        });

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_rate, menu);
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

}
