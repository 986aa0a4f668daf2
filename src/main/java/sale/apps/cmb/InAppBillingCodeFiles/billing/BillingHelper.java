package sale.apps.cmb.InAppBillingCodeFiles.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import sale.apps.cmb.util.Utils;
import store.StoreStandIn;

/**
 * Talks to the store for in-app purchases: sets up, runs the buy flow for a sku, turns the
 * store's answer into a {@link BillingResult} and a {@link Purchase}, and consumes purchases.
 *
 * Answers are delivered on the main thread after the call returns, as the store's would be.
 */
public class BillingHelper {

    /** Called when a consume has finished. */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;
    private int requestCode;
    private OnPurchaseFinishedListener purchaseListener;

    /**
     * @param context the app's context
     * @param key the app's key for the store; the purchase's signature is not checked here but
     *            handed on with the purchase data
     */
    public BillingHelper(Context context, String key) {
        this.context = context.getApplicationContext();
    }

    /** Connects to the store and tells the listener whether billing is available. */
    public void startSetup(final OnSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) return;
                int response = StoreStandIn.isBillingSupported(context.getPackageName());
                listener.onIabSetupFinished(new BillingResult(response,
                        response == StoreStandIn.OK ? "Billing set up" : "Billing not available"));
            }
        });
    }

    /**
     * Runs the buy flow for the sku, for the user that the hashed device id names (the developer
     * payload, which the number service credits). The store's answer comes back through
     * {@link #handleActivityResult(int, int, Intent)} with the given request code, which then
     * tells the listener.
     */
    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode,
                                   OnPurchaseFinishedListener listener) {
        this.requestCode = requestCode;
        purchaseListener = listener;
        final Intent answer = StoreStandIn.buy(activity.getPackageName(), sku,
                Utils.getHashedDeviceId(activity));
        final int resultCode = answer.getIntExtra(StoreStandIn.RESPONSE_CODE, StoreStandIn.ERROR)
                == StoreStandIn.OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, resultCode, answer);
            }
        });
    }

    /**
     * Turns the store's answer to a buy flow into a result and a purchase for the listener.
     *
     * @return false if the answer is not for a pending buy flow of this helper
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (disposed || purchaseListener == null || requestCode != this.requestCode) return false;
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new BillingResult(StoreStandIn.ERROR,
                    "No answer from the store"), null);
            return true;
        }
        int response = data.getIntExtra(StoreStandIn.RESPONSE_CODE, StoreStandIn.ERROR);
        if (resultCode != Activity.RESULT_OK || response != StoreStandIn.OK) {
            int code = response == StoreStandIn.OK ? StoreStandIn.USER_CANCELED : response;
            listener.onIabPurchaseFinished(new BillingResult(code, describe(code)), null);
            return true;
        }
        String json = data.getStringExtra(StoreStandIn.PURCHASE_DATA);
        String signature = data.getStringExtra(StoreStandIn.DATA_SIGNATURE);
        Purchase purchase = null;
        if (json != null && signature != null) {
            try {
                purchase = new Purchase(json, signature);
            } catch (JSONException e) {
                purchase = null;
            }
        }
        if (purchase == null) {
            listener.onIabPurchaseFinished(new BillingResult(StoreStandIn.ERROR,
                    "Unreadable purchase from the store"), null);
        } else {
            listener.onIabPurchaseFinished(new BillingResult(StoreStandIn.OK, "Purchase done"), purchase);
        }
        return true;
    }

    /** Consumes the purchase at the store; the listener may be null. */
    public void consume(Purchase purchase, OnConsumeFinishedListener listener) {
        int response = StoreStandIn.consume(purchase.token);
        if (listener != null) {
            listener.onConsumeFinished(purchase, new BillingResult(response, describe(response)));
        }
    }

    /** Drops any pending answers; the helper is not used after this. */
    public void dispose() {
        disposed = true;
        purchaseListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static String describe(int response) {
        switch (response) {
            case StoreStandIn.OK: return "OK";
            case StoreStandIn.USER_CANCELED: return "Purchase cancelled";
            case StoreStandIn.ITEM_ALREADY_OWNED: return "Item already owned";
            case StoreStandIn.ITEM_NOT_OWNED: return "Item not owned";
            default: return "Store error";
        }
    }
}
