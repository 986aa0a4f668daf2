package sale.apps.cmb.InAppBillingCodeFiles.billing;

/**
 * Told when a purchase flow has finished; the purchase is null when the result is a failure.
 */
public interface OnPurchaseFinishedListener {

    void onIabPurchaseFinished(BillingResult result, Purchase purchase);
}
