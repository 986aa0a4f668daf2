/*
 * Fetches a notification text from the URL given to execute. It shows the text in the
 * BillingActivity's notificationMessage view, or hides that view when the text is too short to be
 * a message.
 */
package sale.apps.cmb.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import phone.number.myphonerobot.com.R;

class NotificationLoader extends AsyncTask {
    final BillingActivity activity;

    NotificationLoader(BillingActivity activity) {
        this.activity = activity;
    }
    protected String fetchNotification(String... urls) {
        // An IOException leaves this empty string, and the length check below turns it into a
        // hidden view.
        String response = "";
        try {
            response = activity.fetchText(urls[0]);
        } catch (IOException e) {
        }
        return response;
    }

    protected void showNotification(String notify) {
        if (notify != null) {
            TextView notificationMessage = (TextView)activity.findViewById(R.id.notificationMessage);
            // Text of five characters or fewer counts as no notification: "Hello" (5) hides the
            // view, and "Hello!" (6) shows it.
            if (notify.length()>5) {
                notificationMessage.setText(notify);
                notificationMessage.setVisibility(View.VISIBLE);
            } else{
                notificationMessage.setText("");
                notificationMessage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchNotification((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showNotification((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
