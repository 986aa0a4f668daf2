package sale.apps.cmb.InAppBillingCodeFiles.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.InAppBillingCodeFiles.billing.BillingHelper;
import sale.apps.cmb.InAppBillingCodeFiles.billing.BillingResult;
import sale.apps.cmb.InAppBillingCodeFiles.billing.Logger;
import sale.apps.cmb.InAppBillingCodeFiles.billing.OnPurchaseFinishedListener;
import sale.apps.cmb.InAppBillingCodeFiles.billing.OnSetupFinishedListener;
import sale.apps.cmb.InAppBillingCodeFiles.billing.Purchase;

/**
 * A base class for making activities that have to use the BillingHelper.
 *
 * It captures the steps of the billing setup and of the purchase and passes them
 * to the hooks implemented by subclasses.
 *
 * <b>LIFECYCLE</b>
 * The BillingHelper is initialised in onCreate and disposed in onDestroy.
 */
public abstract class PurchaseActivity extends CoreActivity
        implements OnSetupFinishedListener, OnPurchaseFinishedListener {

    //The object used to purchase products
    private BillingHelper iabHelper;


    private void disposeHelper() {
        if (iabHelper != null) iabHelper.dispose();
        iabHelper = null;
    }


    /**
     * Called if the setup of the billing helper fails.
     */
    protected abstract void onSetupFailed();


    /**
     * Called if the user cancels the purchase or if an error occurred during a purchase.
     *
     * @param result In case of an error of the purchase this object contains a description of it
     */
    protected void onPurchaseFailed(BillingResult result){

        Logger.log("Error purchasing: " + result);

    }

    /**
     * Called if the purchase succeeds.
     *
     * @param result In case of an error of the purchase this object contains a description of it
     * @param purchase Bean representing the purchase with all its data.
     */
    protected void onPurchaseSucceeded(BillingResult result, Purchase purchase){

        Logger.log("Item purchased: " + result);
            savePurchase(purchase);

            iabHelper.consume(purchase, null);

    }

    public void savePurchase(Purchase purchase) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
 		SharedPreferences.Editor editor = pref.edit();
 		editor.putString("SpamZoomPurchasedCreditsData", purchase.getSku());
		editor.putString("SpamZoomOriginalJson", purchase.getOriginalJson());
		editor.putString("SpamZoomDataSignature", purchase.getSignature());
		editor.putString("SpamZoomDeveloperPayload", purchase.getDeveloperPayload());
		editor.apply();
		
	}
	/**
	 * Called after a successful setup. Subclasses launch their purchase here.
	 */
	protected abstract void onBillingReady();
	
	
	/**
	 * Starts the purchase.
	 * @param sku the unique identifier of the product to buy.
	 */
	protected void launchPurchase(String sku) {
		iabHelper.launchPurchaseFlow(this, sku, 123, this);
	}
	
	@Override
	public void onIabSetupFinished(BillingResult result) {
		if (result.isSuccess()){
            Logger.log("In-app Billing set up" + result);
            onBillingReady();
		} else {
			 Logger.log("Problem setting up In-app Billing: " + result);
			 onSetupFailed();
		}
	}
	
	@Override
	public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
        if (result.isFailure()) {
            onPurchaseFailed(result);
        } else if ("coins_250".equals(purchase.getSku())) {
            onPurchaseSucceeded(result, purchase);
        } else if ("coins_1250".equals(purchase.getSku())) {
            onPurchaseSucceeded(result, purchase);
        } else if ("coins_2500".equals(purchase.getSku())) {
            onPurchaseSucceeded(result, purchase);
        }
        finish();
	}
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	        super.onActivityResult(requestCode, resultCode, data);

	        iabHelper.handleActivityResult(requestCode, resultCode, data);
	    }

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_purchase);
	        setResult(Activity.RESULT_CANCELED);

	        iabHelper = new BillingHelper(this, "");
	        iabHelper.startSetup(this);
	    }

	    @Override
	    protected void onDestroy() {
	        disposeHelper();
	        super.onDestroy();
	    }
}
