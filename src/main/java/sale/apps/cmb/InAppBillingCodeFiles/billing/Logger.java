package sale.apps.cmb.InAppBillingCodeFiles.billing;

import android.util.Log;

/**
 * Writes the billing flow's messages to the device log.
 */
public class Logger {
    public static void log(String message) {
        Log.i("Billing", message);
    }
}
