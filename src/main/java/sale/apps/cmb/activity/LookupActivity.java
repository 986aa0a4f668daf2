/*
 * Runs a phone-number lookup in a WebView and shows a banner ad when no credits are stored.
 * onCreate reads the query extra, URL-encodes it and, when a network is up, loads the search page
 * with the query and the device id, reporting bad input or errors by toast. Stored credits come
 * from default shared preferences and decide the banner's visibility.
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
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.net.URLEncoder;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.InAppBillingCodeFiles.ui.dialogs.Toaster;
import sale.apps.cmb.util.Utils;

public class LookupActivity extends Activity {

    /**
     * Static handle to the latest created instance, set in onCreate and used as the context for
     * toasts.
     */
    public static Context appContext;

    public static void setAppContext(Context _appContext) {
        appContext = _appContext;
    }

    public static Context getAppContext() {
        return LookupActivity.appContext;
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private RelativeLayout bottomAdsView;
    private Context context;

    /**
     * Reloads credits first; only the exact string 0 loads and shows the banner, so a stored value
     * such as 5 hides it.
     */
    private void updateAdsVisibility() {

        loadCredits();

        if (storedCredits.equals("0")) {
            Utils.loadBannerAd(context, bottomAdsView);
            bottomAdsView.setVisibility(View.VISIBLE);
        } else {
            bottomAdsView.setVisibility(View.GONE);
        }
    }

    public void onpickUpNumberFormCallLogsClicked(View view) {
        Intent intent = new Intent(this, CallChooserActivity.class);
        startActivity(intent);
    }

    /**
     * recreate restarts the activity with the same intent, so the lookup for the same query runs
     * again.
     */
    public void reverseLookup(View view) {
        recreate();
    }

    String storedCredits = "0";

    /**
     * Falls back to 0 when nothing is stored, which makes the banner show.
     */
    public void loadCredits() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        storedCredits = sharedPreferences.getString("SpamZoomStoredCredits", "0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lookup);

        setAppContext(this);

        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            String phone = extras.getString("query");

            PhoneNumberUtil.getInstance();

            try {
                // A null query throws here and lands in the RuntimeException handler; queries of 2
                // or fewer characters only get a toast.
                if (phone.length() > 2) {


                    try {
                        // If encoding fails, the toast appears but the lookup continues with the
                        // unencoded text.
                        phone = URLEncoder.encode(phone, "utf-8");
                    } catch (Exception ex) {
                        Toast.makeText(getAppContext(),
                                "Enter a valid search criteria.",
                                Toast.LENGTH_SHORT).show();
                    }


                    final TelephonyManager tm = (TelephonyManager) this
                            .getSystemService(Context.TELEPHONY_SERVICE);

                    String imei = tm.getDeviceId();
                    final Toaster toaster = new Toaster(this);

                    WebView myWebView = (WebView) findViewById(R.id.webView);
                    myWebView.getSettings().setJavaScriptEnabled(true);
                    // Returning false keeps links followed inside the page loading in this
                    // WebView.
                    myWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return false;
                        }
                    });

                    if (isNetworkAvailable()) {
                        toaster.showShort("Loading... Please, wait...");
                        myWebView.loadUrl("https://lookup.example/spamzoom/search.php?phone=" + phone + "&imei=" + imei);
                    } else {
                        toaster.showShort("Communication error. Check your internet connection.");
                    }
                } else {
                    Toast.makeText(getAppContext(),
                            "Enter a valid search criteria.",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (RuntimeException e) {
                Toast.makeText(getAppContext(),
                        "Unexpected error. Try again.",
                        Toast.LENGTH_SHORT).show();
            }
        }

        bottomAdsView = (RelativeLayout) findViewById(R.id.bottom_ads_view_homeActivityID);
        context = this;
        loadCredits();
        int credits = Integer.parseInt(storedCredits);

        if (Utils.isNetworkConnected(context) && credits < 6) {
        }
        updateAdsVisibility();
    }
}
