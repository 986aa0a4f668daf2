/*
 * Buys one of three coin products chosen by a string extra and reports the outcome to the calling
 * activity as a result code. onCreate reads the extra and presets RESULT_CANCELED. The base class
 * runs the billing setup and then calls onBillingReady, which maps the count to a product id and
 * starts the purchase flow. The failure and success hooks set the final result and close the
 * screen.
 */
package sale.apps.cmb.InAppBillingCodeFiles.ui;

import android.app.Activity;
import android.os.Bundle;

import sale.apps.cmb.InAppBillingCodeFiles.billing.BillingResult;
import sale.apps.cmb.InAppBillingCodeFiles.billing.Purchase;
import sale.apps.cmb.InAppBillingCodeFiles.ui.base.PurchaseActivity;

public class PurchaseCreditsActivity extends PurchaseActivity {
	/**
	 * Null until onCreate reads the intent extra; onBillingReady reads it after setup completes.
	 */
	String creditsCount = null;
	@Override
    protected void onSetupFailed() {
        // Setup failure closes the screen without calling setResult, so the RESULT_CANCELED preset
        // in onCreate is what the caller receives.
        showLongToast("Sorry buying credits is not available at this time");
        finish();
    }

	@Override
    protected void onPurchaseFailed(BillingResult result) {
        super.onPurchaseFailed(result);
        //Send the result failure
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

	@Override
    protected void onPurchaseSucceeded(BillingResult result,
            Purchase purchase) {
        // The base hook saves the purchase and consumes it before the OK result is set.
        super.onPurchaseSucceeded(result, purchase);

        //Send the result success
        setResult(Activity.RESULT_OK);
        finish();
    }

	@Override
	protected void onBillingReady() {
                // Map the requested credits count to its product id
                String sku = null;
                // Mapping: "FIVE" gives coins_250, "TEN" gives coins_1250 and "FIFTY" gives
                // coins_2500; any other value launches no purchase.
                if(creditsCount.equals("FIVE")){
                	sku = "coins_250";
                	   launchPurchase(sku);
                }else if(creditsCount.equals("TEN")){
                	sku = "coins_1250";
                	   launchPurchase(sku);
                }else if(creditsCount.equals("FIFTY")){
                	sku = "coins_2500";
                	   launchPurchase(sku);
                }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key matches the one written by Navigator.openPurchaseCreditsScreen. super.onCreate
		// has already started billing setup, so onBillingReady relies on the setup callback
		// arriving after onCreate returns.
		creditsCount = getIntent().getStringExtra("SpamZoomCreditsCount");
		setResult(Activity.RESULT_CANCELED);
	}
	
}
