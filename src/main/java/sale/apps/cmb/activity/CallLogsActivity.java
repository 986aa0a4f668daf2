/*
 * Shows the device call log as a checklist. onCreate sets the layout, puts a NumberAdapter on the
 * list through showChecklist and starts CallLogsLoadTask; loadCallList reads the log and
 * showCallList hands the calls field to the adapter. A tap flips the entry's favorite flag, which
 * serves as its check, and save passes the same calls list, flags included, to CallLogsSaveTask.
 * The contact and message screens use the same layout and reuse showChecklist.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.adapter.NumberAdapter;
import sale.apps.cmb.model.DraftContact;

/**
 * Lists the device's call log; tapped entries are checked, and Save stores the checked ones.
 */
public class CallLogsActivity extends Activity {
    ArrayList calls;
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
        // Must come after setContentView, since showChecklist looks up R.id.logs_list in the
        // layout just set.
        adapter = showChecklist(this);
        // The tasks cast their params to Void[].
        new CallLogsLoadTask(this).execute(new Void[0]);
    }

    @Override
    protected void onDestroy() {
        context = null;
        // Dismissing the dialog here keeps it from outliving the activity's window.
        progressDialog.dismiss();
        super.onDestroy();
    }

    ArrayList loadCallList() {
        // Rows come in the call log's default order, newest call first; each DraftContact holds
        // the number as name and the cached contact name, which can be null for unknown callers,
        // as address.
        return CallChooserActivity.queryDrafts(this, CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER,
                CallLog.Calls.CACHED_NAME, CallLog.Calls.DEFAULT_SORT_ORDER);
    }

    void showCallList() {
        adapter.setItems(calls);
    }

    public void save(View view) {
        // The save task gets the calls list itself, so the checks toggled on screen are what it
        // sees.
        new CallLogsSaveTask(this, calls).execute(new Void[0]);
    }

    /**
     * Puts a NumberAdapter on the screen's list; a tap toggles the entry's check.
     */
    static NumberAdapter showChecklist(Activity activity) {
        final NumberAdapter adapter = new NumberAdapter(activity);
        ListView listView = (ListView) activity.findViewById(R.id.logs_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DraftContact entry = adapter.getEntry(position);
                // The favorite flag is the check; notifyDataSetChanged redraws the rows so the
                // toggled state shows.
                entry.setFavorite(!entry.isFavorite());
                adapter.notifyDataSetChanged();
            }
        });
        return adapter;
    }
}
