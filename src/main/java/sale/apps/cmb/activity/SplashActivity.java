/*
 * Shows the splash layout for 2.5 seconds and then opens HomeActivity and finishes, driven by a
 * Handler message with what = 1 posted in onCreate. onDestroy removes the pending message, so
 * leaving the splash early does not open HomeActivity later.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import phone.number.myphonerobot.com.R;

public class SplashActivity extends Activity {

    Context context;

    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            handler.removeMessages(1);
            Intent mainIntent = new Intent(context, HomeActivity.class);
            startActivity(mainIntent);
            finish();
        }
    };

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);



        context = this;
        // A delay of 2500 ms; handleMessage uses context, so context must be set before this is
        // posted.
        handler.sendEmptyMessageDelayed(1, 2500);

    }

    protected void onDestroy() {
        if (context != null) {
            if (handler != null) {
                handler.removeMessages(1);
                handler = null;
            }
            context = null;
        }
        super.onDestroy();
    }
}
