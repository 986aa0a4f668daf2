/*
 * Collects the user's answer from the rating screen's buttons and stores it through
 * Preferences.setRateAnswer. One to four stars store "Never", close the screen and open
 * FeedbackActivity. Five stars stores "Never" and opens the store listing. The later and never
 * buttons store only their answer and close, and the close button dismisses without storing
 * anything.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import phone.number.myphonerobot.com.R;
import sale.apps.cmb.util.Preferences;

public class RateActivity extends Activity {

    /**
     * Stars one to four behave the same. Calling finish() first does not stop the startActivity
     * call below, which still opens FeedbackActivity.
     */
    public void star1(View view) {
        this.finish();
        Preferences.setRateAnswer(this, "Never");
        Intent intent;
        intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    public void star2(View view) {
        this.finish();
        Preferences.setRateAnswer(this, "Never");
        Intent intent;
        intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    public void star3(View view) {
        this.finish();
        Preferences.setRateAnswer(this, "Never");
        Intent intent;
        intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    public void star4(View view) {
        this.finish();
        Preferences.setRateAnswer(this, "Never");
        Intent intent;
        intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * A five-star rating stores "Never" too, and then sends the user to the store page instead of
     * the feedback form.
     */
    public void star5(View view) {
        this.finish();
        final String appPackageName = "com.example.app";
        Preferences.setRateAnswer(this, "Never");
        try {
            // The market: scheme needs an app that handles it; if none does,
            // ActivityNotFoundException leads to the web URL below.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Only this button stores "Later"; every other answer path stores "Never".
     */
    public void later(View view) {
        Preferences.setRateAnswer(this, "Later");
        this.finish();
    }

    public void never(View view) {
        Preferences.setRateAnswer(this, "Never");
        this.finish();
    }

    /**
     * Leaves whatever rate answer was stored before unchanged.
     */
    public void closeButton(View view){
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
    }

    /**
     * The settings item is consumed here with no action; every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
