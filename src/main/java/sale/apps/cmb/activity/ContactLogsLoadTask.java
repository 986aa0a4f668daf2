/*
 * Loads the contact list of a ContactLogsActivity off the UI thread, with the activity's progress
 * dialog shown until the result is back. The list is written into activity.contacts in the
 * background and shown by showContactList on the UI thread.
 */
package sale.apps.cmb.activity;

import android.os.AsyncTask;

public class ContactLogsLoadTask extends AsyncTask {
    final ContactLogsActivity activity;



    public ContactLogsLoadTask(ContactLogsActivity activity) {
        this.activity = activity;
    }

    /**
     * An exception from loadContactList yields false without printing a stack trace and leaves
     * activity.contacts as it was.
     */
    protected Boolean loadContactLogs(Void... params) {
        boolean success = true;
        try {
            activity.contacts = activity.loadContactList();
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    protected void onLoaded(Boolean result) {

        // showContactList runs whether or not loading succeeded.
        if(activity.context != null) {
            super.onPostExecute(result);
            activity.progressDialog.dismiss();
            activity.showContactList();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadContactLogs((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onLoaded((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        activity.progressDialog.show();
    }
}
