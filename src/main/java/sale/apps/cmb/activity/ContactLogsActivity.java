/*
 * Shows the device's contact phone numbers as a checklist, the same way the call log screen does:
 * showChecklist builds the list, ContactLogsLoadTask can use loadContactList and showContactList
 * to fill it, and save passes the contacts list, with the favorite flags a tap toggles, to
 * ContactLogsSaveTask.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import java.util.ArrayList;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.adapter.NumberAdapter;

/**
 * Lists the device's contact numbers; tapped entries are checked, and Save stores the checked ones.
 */
public class ContactLogsActivity extends Activity {
    ArrayList contacts;
    Context context;
    ProgressDialog progressDialog;
    private NumberAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_logs);
        context = this;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(true);
        // Reuses the call log screen's checklist setup, which finds R.id.logs_list in the shared
        // activity_device_logs layout.
        adapter = CallLogsActivity.showChecklist(this);
        // The tasks cast their params to Void[].
        new ContactLogsLoadTask(this).execute(new Void[0]);
    }

    @Override
    protected void onDestroy() {
        context = null;
        progressDialog.dismiss();
        super.onDestroy();
    }

    ArrayList loadContactList() {
        // Phone.CONTENT_URI has one row per phone number, so a contact with two numbers gives two
        // entries; each holds the number as name and the display name as address, sorted by
        // display name ascending.
        return CallChooserActivity.queryDrafts(this, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
    }

    void showContactList() {
        adapter.setItems(contacts);
    }

    public void save(View view) {
        // The contacts list is passed as it stands, with whatever checks the taps have set.
        new ContactLogsSaveTask(this, contacts).execute(new Void[0]);
    }
}
