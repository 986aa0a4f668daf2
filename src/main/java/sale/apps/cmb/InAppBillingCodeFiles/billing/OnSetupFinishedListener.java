package sale.apps.cmb.InAppBillingCodeFiles.billing;

/**
 * Told when the setup of the {@link BillingHelper} against the store has finished.
 */
public interface OnSetupFinishedListener {

    void onIabSetupFinished(BillingResult result);
}
