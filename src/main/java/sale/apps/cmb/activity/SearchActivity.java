/*
 * Searches the stored entries: search reads the typed text and the calls and messages checkboxes
 * and starts SearchTask, which can put its matches into results and call showResults to show them
 * through the MessageAdapter.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.adapter.MessageAdapter;

/**
 * Searches the stored entries by text, among calls, messages or both, and lists what matches.
 */
public class SearchActivity extends Activity {
    ArrayList results;
    Context context;
    ProgressDialog progressDialog;
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context = this;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(true);
        // The list starts with an empty adapter and only fills after a search.
        adapter = new MessageAdapter(this);
        ((ListView) findViewById(R.id.search_list)).setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        context = null;
        progressDialog.dismiss();
        super.onDestroy();
    }

    public void search(View view) {
        // The text and both checkbox states are read at tap time, so a later change needs another
        // tap to take effect.
        new SearchTask(this, ((EditText) findViewById(R.id.search_text)).getText().toString(),
                ((CheckBox) findViewById(R.id.search_calls)).isChecked(),
                ((CheckBox) findViewById(R.id.search_messages)).isChecked()).execute();
    }

    void showResults() {
        // Hands the results field to the adapter as it stands, replacing what an earlier search
        // showed.
        adapter.setMessages(results);
    }
}
