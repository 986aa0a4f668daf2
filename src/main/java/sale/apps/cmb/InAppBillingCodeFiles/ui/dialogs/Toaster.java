/*
 * Wraps Toast creation for one fixed Context, so callers pass only text. Each show call builds a
 * fresh Toast with either the long or the short duration.
 */
package sale.apps.cmb.InAppBillingCodeFiles.ui.dialogs;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts with the given context.
 */
public class Toaster {

    private final Context context;

    public Toaster(Context context) {
        this.context = context;
    }

    private Toast makeToast(String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public void showLong(String text) {
        makeToast(text, Toast.LENGTH_LONG).show();
    }

    public void showShort(String text) {
        makeToast(text, Toast.LENGTH_SHORT).show();
    }
}
