/*
 * Lists call entries in a ListView and opens a detail screen for the one tapped. The host
 * activity's creation triggers initViews, which looks up views in the activity layout, and then
 * loadCalls, which starts a CallsLoadTask. refreshList switches between the list and an empty-text
 * view according to the shared calls list. A tap publishes that list to the CallLogStore singleton
 * and starts MessageDetailActivity with request code 101. A RESULT_OK reply to that request
 * reloads the list.
 */
package sale.apps.cmb.activity.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import phone.number.myphonerobot.com.R;
import sale.apps.cmb.activity.MessageDetailActivity;
import sale.apps.cmb.adapter.CallHistoryAdapter;
import sale.apps.cmb.model.UserProfile;
import sale.apps.cmb.theme.CallLogStore;
import sale.apps.cmb.theme.ThemeManager;

public class CallFragment extends Fragment {

    private View callsView;

    private ListView callListView;

    CallHistoryAdapter callAdapter;

    /**
     * Holds the loaded entries, and stays null until assigned. While it is null or empty,
     * refreshList shows the empty-text view.
     */
    ArrayList calls;

    private TextView noContentsView;

    private RelativeLayout bottomAdsView;

    /**
     * loadCalls keeps at most one task in this field and cancels the previous one before starting
     * another.
     */
    private CallsLoadTask loadTask;

    private View rootView;

    ProgressDialog progressDialog;

    Activity activity;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            // The adapter is only created by refreshList when there are entries, so taps before
            // any list has been shown are ignored.
            if (callAdapter == null)
                return;
            UserProfile item = callAdapter.getEntry(position);
            // The whole list, not just the tapped entry, is shared through the singleton, along
            // with the position extra.
            CallLogStore.getInstance().setItems(calls);

            Intent intent = new Intent(activity, MessageDetailActivity.class);
            intent.putExtra("message_item_string", item);
            intent.putExtra("from_call", true);
            intent.putExtra("message_position", position);
            // Request code 101 is matched in onActivityResult to decide whether to reload.
            startActivityForResult(intent, 101);
        }
    };

    private void applyBackground() {
        if (rootView == null) {
            rootView = getActivity().findViewById(R.id.rootview);
        }
        // Re-read on every resume, so the themed background color is picked up whenever the
        // fragment returns to the front.
        rootView.setBackgroundColor(ThemeManager.getInstance().getScreenBgColor(activity, Color.WHITE));
    }

    private void loadCalls() {
        if (loadTask != null) {
            // Cancelling with interrupt allowed keeps an older load from running alongside the new
            // one.
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new CallsLoadTask(this);
        loadTask.execute();
    }

    /**
     * With three entries, the adapter is created once (or reused), its items are replaced and the
     * list is shown. With null or zero entries, only visibility changes and any old adapter stays
     * attached.
     */
    final void refreshList() {
        if (calls != null && calls.size() > 0) {
            if (callAdapter == null)
                callAdapter = new CallHistoryAdapter(activity);
            noContentsView.setVisibility(View.GONE);
            callListView.setVisibility(View.VISIBLE);
            callAdapter.setItems(calls);
            callListView.setAdapter(callAdapter);
        } else {
            noContentsView.setVisibility(View.VISIBLE);
            callListView.setVisibility(View.GONE);
        }
    }

    private void initViews() {

        // Views are found through the activity rather than callsView, so these ids must resolve in
        // the activity's whole view hierarchy.
        bottomAdsView = (RelativeLayout) getActivity().findViewById(R.id.bottom_ads_view);

        callListView = (ListView) getActivity().findViewById(R.id.call_list_view);
        callListView.setOnItemClickListener(itemClickListener);

        noContentsView = (TextView) getActivity().findViewById(R.id.no_contents_textview);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.loading));
        // Cancelable so the user can dismiss it; onDestroy dismisses it as well.
        progressDialog.setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (container == null) {
            return null;
        }

        callsView = inflater.inflate(R.layout.calls_layout, container, false);
        return callsView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the code and the result must match; a cancelled detail screen leaves the list as it
        // is.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            loadCalls();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        loadCalls();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyBackground();
    }

    @Override
    public void onDestroy() {
        // All cleanup, including the super call, runs only while an activity reference is held.
        // The reference is cleared at the end.
        if (activity != null) {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            bottomAdsView = null;
            noContentsView = null;
            activity = null;
            super.onDestroy();
        }
    }
}
