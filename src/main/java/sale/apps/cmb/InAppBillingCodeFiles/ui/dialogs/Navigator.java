package sale.apps.cmb.InAppBillingCodeFiles.ui.dialogs;

import android.app.Activity;
import android.content.Intent;

import sale.apps.cmb.InAppBillingCodeFiles.ui.PurchaseCreditsActivity;
import sale.apps.cmb.activity.BillingActivity;

/**
 * Helps navigating the application.
 *
 * This class keeps all the logic to start new activities.
 */
public class Navigator {

    private final Activity activity;

    public Navigator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Open billing screen.
     */
    public void openBillingScreen() {
        Intent intent = new Intent(activity, BillingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Opens purchase credits screen.
     * @param count the credits count passed to the purchase screen
     */
    public void openPurchaseCreditsScreen(String count) {
        Intent intent = new Intent(activity, PurchaseCreditsActivity.class);
        intent.putExtra("SpamZoomCreditsCount", count);
        activity.startActivityForResult(intent, 2012);
    }
}
