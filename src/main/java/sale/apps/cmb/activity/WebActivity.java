/*
 * Displays the page named by the "url" extra in a JavaScript-enabled WebView when the device is
 * online. A banner ad is shown at the bottom when the stored spam credits are low. Back navigation
 * maps report pages to their parent screens. onCreate stores this activity in the static
 * appContext, and later code reads it through getAppContext.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import phone.number.myphonerobot.com.R;
import sale.apps.cmb.InAppBillingCodeFiles.ui.dialogs.Toaster;
import sale.apps.cmb.util.Utils;

public class WebActivity extends Activity {
	private WebView webView;
	private String url;
	private RelativeLayout adsLayout;
	private Context context;
    /**
     * This holds the credits as text, read from preferences by loadSpamCredits before each ads
     * update.
     */
    String spamCredits="0";

    public static Context appContext;
    public static void setAppContext(Context applicationContext) {
        appContext = applicationContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
           return false;
        } else
          return ni.isConnected();
    }

    /**
     * Fewer than 6 stored credits shows the banner: "5" loads an ad, while "6" or more hides the
     * layout.
     */
    private void updateAdsView(){
        loadSpamCredits();
        if(Integer.parseInt(spamCredits) < 6) {
            Utils.loadBannerAd(context, adsLayout);
            adsLayout.setVisibility(View.VISIBLE);
        }else{
            adsLayout.setVisibility(View.GONE);
        }
    }


    public void loadSpamCredits() {
        SharedPreferences users = PreferenceManager.getDefaultSharedPreferences(this);


        // The key falls back to "0" when nothing is stored, so a fresh install shows ads.
        spamCredits = users.getString(
                "SpamZoomStoredCredits", "0");
    }
    /**
     * Back always starts a new activity instead of calling super. A phone report goes to the
     * all-reports page, a spam report goes to ReportActivity, and any other page goes to
     * HomeActivity.
     */
    @Override
    public void onBackPressed() {
        Intent browseIntent;
        // Nothing shown (no url given, or offline at start) leads home like any other page.
        String currentUrl=webView == null || webView.getUrl() == null ? "" : webView.getUrl();
        if (currentUrl.startsWith("https://service.example/app/phonereport.php")){
            browseIntent=new Intent(getApplicationContext(), WebActivity.class);
            browseIntent.putExtra("url", "https://service.example/app/allreports.php");
        }else if (currentUrl.startsWith("https://service.example/app/spamreport.php")){
            browseIntent=new Intent(getApplicationContext(), ReportActivity.class);
        }else{
            browseIntent=new Intent(getApplicationContext(), HomeActivity.class);
        }
        startActivity(browseIntent);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
        // appContext is set before the try block, so the error Toast below has a context to use.
        setAppContext(this);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			url = extras.getString("url");
			try{
                Toaster toaster = new Toaster(this);
				webView = (WebView) findViewById(R.id.webView);
				webView.getSettings().setJavaScriptEnabled(true);
		        webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        return false; // let the WebView load the URL itself
                    }
                });
                // When offline, only a toast appears and no page is loaded, which leaves
                // webView.getUrl() null.
                if(isNetworkConnected()) {
                    toaster.showShort("Loading... Please, wait...");
                    webView.loadUrl(url);
                }else{
                    toaster.showShort("Communication error. Check your internet connection.");
                }
			} catch(RuntimeException e) {
                Toast.makeText(getAppContext(), "Unexpected error. Try again.", Toast.LENGTH_SHORT).show();
            }
		}
		// These are assigned after the extras block because updateAdsView needs both adsLayout and
		// context to be set.
		adsLayout = (RelativeLayout) findViewById(R.id.bottom_ads_view_homeActivityID);
		context=this;
		updateAdsView();
	}
}
