/*
 * Shows the senders of the device's SMS inbox as a checklist: showChecklist builds the list,
 * MessageLogsLoadTask can use queryLogs and showLogs to fill it, and save passes the logs list,
 * with the favorite flags a tap toggles, to MessageLogsSaveTask.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.adapter.NumberAdapter;

/**
 * Lists the senders in the device's SMS inbox; tapped entries are checked, and Save stores the
 * checked ones.
 */
public class MessageLogsActivity extends Activity {
    ArrayList logs;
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
        adapter = CallLogsActivity.showChecklist(this);
        new MessageLogsLoadTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        context = null;
        progressDialog.dismiss();
        super.onDestroy();
    }

    ArrayList queryLogs() {
        // Only the address column is read, with no second column and no sort, so each inbox
        // message gives its own entry and a sender with three messages appears three times.
        return CallChooserActivity.queryDrafts(this, Uri.parse("content://sms/inbox"), "address", null, null);
    }

    void showLogs() {
        adapter.setItems(logs);
    }

    public void save(View view) {
        new MessageLogsSaveTask(this, logs).execute();
    }
}
