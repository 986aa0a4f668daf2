/*
 * Shows the privacy text of the activity_privacy layout; the screen keeps no state and adds no
 * actions.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.os.Bundle;

import phone.number.myphonerobot.com.R;

/**
 * Shows the app's privacy text.
 */
public class PrivacyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
