/*
 * Base activity that creates a Navigator and a Toaster in onCreate and clears them in onDestroy,
 * giving subclasses toast helpers and access to the navigator.
 */
package sale.apps.cmb.InAppBillingCodeFiles.ui.base;

import android.app.Activity;
import android.os.Bundle;

import sale.apps.cmb.InAppBillingCodeFiles.ui.dialogs.Navigator;
import sale.apps.cmb.InAppBillingCodeFiles.ui.dialogs.Toaster;

/**
 * A class with basic operations common to any activity.
 */
public abstract class CoreActivity extends Activity {

    private Navigator navigator;
    private Toaster toaster;

    /**
     * The toast helpers work only between onCreate and onDestroy, because outside that span the
     * toaster field is null.
     */
    protected void showLongToast(String message) {
        toaster.showLong(message);
    }

    protected void showShortToast(String message) {
        toaster.showShort(message);
    }

    protected Navigator getNavigator() {
        return navigator;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator = new Navigator(this);
        toaster = new Toaster(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping both helpers releases their references to this activity.
        navigator = null;
        toaster = null;
    }
}
