/*
 * Fetches server notifications for this device when the broadcast fires and shows them as system
 * notifications. onReceive builds the request URL from Utils parts and the hashed device id, then
 * passes it to NotificationFetchTask. That task calls fetchResponse off the main thread and hands
 * the text back to handleNotifications. The context field is set in onReceive and must be set
 * before handleNotifications runs, since that method posts notifications with it.
 */
package sale.apps.cmb.util.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import sale.apps.cmb.util.Utils;

public class AlarmReceiver extends BroadcastReceiver {
    private Context context;
    /**
     * Sends a GET request with a 35 s connect timeout and a 30 s read timeout, then reads the body
     * line by line. It returns only the final line, or null for an empty body. The stream and
     * connection are closed in finally even when reading throws, and IOExceptions propagate to the
     * caller.
     */
    final String fetchResponse(String url) throws IOException {
        InputStream is = null;

        String result = null;
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(30000 /*milliseconds*/);
            conn.setConnectTimeout(35000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();

            is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            // Only the last line of the response is kept
            String line;
            while ((line = reader.readLine()) != null) {
                result = line;
            }

            return result;

        } finally {
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    /**
     * Each entry of the "result" array yields at most one notification. title and message are
     * reset for every entry, so one entry's flags cannot carry into the next. Any parse error,
     * such as a missing key or non-JSON input, ends the loop in the catch, so entries after the
     * bad one are skipped.
     */
    public void handleNotifications(String jsonData){
        try {

            JSONObject response = new JSONObject(jsonData);
            String title = "";
            String message = "";
            JSONArray results = response.getJSONArray("result");
            for(int i = 0;i<results.length();i++){
                JSONObject entry = results.getJSONObject(i);
                String expire = entry.getString("number_expire");
                String credits = entry.getString("credits_low");
                String notAvailable = entry.getString("n_badfwrd");
                String delNCred = entry.getString("n_delnocr");
                String missCredit = entry.getString("n_missnocr");

                Log.e("notifications response:",jsonData);
                title = "";
                message = "";
                // Flags are checked in this order: expiry, low credits, deleted, bad forwarding,
                // missed credit. For example, an entry with both "credits_low" and "n_delnocr"
                // equal to "1" shows only Low Credits.
                if(expire.compareToIgnoreCase("1")==0)
                {
                    title = "Number Expiration";
                    message = "Extend your number now!";
                }else if(credits.compareToIgnoreCase("1")==0)
                {
                    title="Low Credits";
                    message="Do not miss calls, top up!";
                }else if(delNCred.compareToIgnoreCase("1")==0)
                {
                    title="Number Deleted";
                    message="due to continuous negative balance.";
                }else if (notAvailable.compareToIgnoreCase("1")==0)
                {
                    title="Missing Call Forwarding";
                    message="You just missed a call/text!";
                }else if (missCredit.compareToIgnoreCase("1")==0)
                {
                    title="Missed Call/SMS";
                    message="Top up your account!";
                }
                if(title.compareToIgnoreCase("")!=0 && message.compareToIgnoreCase("")!=0)
                {
                    int hour = Integer.parseInt(Utils.getCurrentHour());
                    // The hour must lie strictly between 9 and 23, so notifications appear only
                    // from hour 10 through 22. At hour 9 or 23 nothing is shown.
                    if(hour > 9 && hour < 23) {
                        Utils.showNotificationWithMessage(context,title, message);
                    }
                }
            }
        }catch (Exception e){
            Log.e("ERROR",e.getMessage());
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            this.context = context;
            String hashedDeviceId = Utils.getHashedDeviceId(context);
            String url = Utils.getBaseUrl()+ Utils.getAppName()+ Utils.getDomainSuffix()+Utils.getApiPath()+"/pn_get_notifications.php?id="+hashedDeviceId;
            // Asynchronous request...
            NotificationFetchTask requestTask = new NotificationFetchTask(this);
            // Keeps the broadcast alive until the task has shown its notifications.
            requestTask.pendingResult = goAsync();
            // The URL is the single params element, which fetch reads as params[0].
            requestTask.execute(new String[]{url});
        }catch (Exception e){
        }

    }
}
