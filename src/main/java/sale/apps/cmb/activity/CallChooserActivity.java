package sale.apps.cmb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.adapter.ChooserAdapter;
import sale.apps.cmb.model.DraftContact;

/**
 * Lists the device's call log; the picked number goes back to the screen that asked (extras
 * "usecase" and "screen"), or to the lookup when no usecase is given.
 */
public class CallChooserActivity extends Activity {
    ArrayList calls;
    Context context;
    ProgressDialog progressDialog;
    private ChooserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_chooser);
        context = this;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(true);

        adapter = new ChooserAdapter(this);
        ListView listView = (ListView) findViewById(R.id.chooser_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(adapter.getEntry(position).getName());
            }
        });
        // The task casts its params to Void[].
        new CallChooserLoadTask(this).execute(new Void[0]);
    }

    @Override
    protected void onDestroy() {
        context = null;
        progressDialog.dismiss();
        super.onDestroy();
    }

    ArrayList loadCallList() {
        return queryDrafts(this, CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
                CallLog.Calls.DEFAULT_SORT_ORDER);
    }

    void populateList() {
        adapter.setItems(calls);
    }

    /**
     * Reads one DraftContact per row: the number as name and, when addressColumn is given, that
     * column (a contact name) as address.
     */
    static ArrayList queryDrafts(Context context, Uri uri, String nameColumn, String addressColumn, String sortOrder) {
        ArrayList drafts = new ArrayList();
        String[] projection = addressColumn == null ? new String[]{nameColumn} : new String[]{nameColumn, addressColumn};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);
        if (cursor == null) {
            return drafts;
        }
        try {
            while (cursor.moveToNext()) {
                DraftContact draft = new DraftContact();
                draft.setName(cursor.getString(0));
                if (addressColumn != null) {
                    draft.setAddress(cursor.getString(1));
                }
                drafts.add(draft);
            }
        } finally {
            cursor.close();
        }
        return drafts;
    }

    private void pick(String number) {
        String usecase = getIntent().getStringExtra("usecase");
        String screen = getIntent().getStringExtra("screen");
        Class<?> target = LookupActivity.class;
        String extra = "query";
        if ("reportspam".equals(usecase)) {
            target = ReportActivity.class;
            extra = "number";
        } else if ("configure".equals(screen)) {
            target = ConfigureForwardingActivity.class;
            extra = "real";
        } else if ("outcall".equals(screen)) {
            // OutCallActivity reads the usecase's own name: "real" or "target".
            target = OutCallActivity.class;
            extra = usecase;
        } else if ("outsms".equals(screen)) {
            target = ActivityOutText.class;
            extra = "target";
        }
        Intent intent = new Intent(this, target);
        intent.putExtra(extra, number);
        // The asking screen is rebuilt from the extra and the values it saved before leaving.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
