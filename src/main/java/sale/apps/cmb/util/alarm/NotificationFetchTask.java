/*
 * Runs the receiver's HTTP fetch on a background thread and delivers the text to
 * handleNotifications on the main thread. It then finishes the broadcast's PendingResult.
 * pendingResult must be assigned before execute, because onPostExecute calls finish on it.
 */
package sale.apps.cmb.util.alarm;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;

import java.io.IOException;

class NotificationFetchTask extends AsyncTask {
    final AlarmReceiver receiver;
    BroadcastReceiver.PendingResult pendingResult;

    NotificationFetchTask(AlarmReceiver receiver) {
        this.receiver = receiver;
    }

    protected String fetch(String... params) {
        // Returned unchanged on IOException. It is not JSON, so handleNotifications ends in its
        // catch and shows nothing.
        String result = "Sorry, We cannot retrieve credits data form the server at this moment.";
        try {
            result = receiver.fetchResponse(params[0]);
        } catch (IOException e) {
            //do nothing
        }
        return result;
    }

    protected void onResult(String result) {
        // null means the response had no lines.
        if (result != null) {
            receiver.handleNotifications(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetch((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onResult((String) o);
        pendingResult.finish();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
