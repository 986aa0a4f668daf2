/*
 * Fetches this device's call and message log from a remote PHP endpoint and shows it as a list.
 * initViews, run from onActivityCreated, finds the views, wires the tap and scroll listeners and
 * then calls loadLogs. loadLogs builds the request URL from Utils parts and the hashed device id.
 * executeRequest starts a LogsDownloadTask only when a network is connected. populateLogs turns a
 * JSON response into eight parallel lists, where index i of each list describes entry i, and
 * installs a new LogsAdapter over them.
 */
package sale.apps.cmb.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import phone.number.myphonerobot.com.R;
import sale.apps.cmb.activity.ShowLogActivity;
import sale.apps.cmb.adapter.BlacklistAdapter;
import sale.apps.cmb.adapter.LogsAdapter;
import sale.apps.cmb.model.Contact;
import sale.apps.cmb.theme.ThemeManager;
import sale.apps.cmb.util.Preferences;
import sale.apps.cmb.util.Utils;

public class LogsFragment extends Fragment {

    private View fragmentView;

    private TextView noContentsView;

    private ListView listView;

    private RelativeLayout bottomAdsView;

    private View rootView;

    Activity activity;

    BlacklistAdapter itemAdapter;
    /**
     * These eight lists are parallel: they are cleared together and appended together per item, so
     * one position reads the same entry from each.
     */
    ArrayList numbers = new ArrayList();
    ArrayList virtualNumbers = new ArrayList();
    ArrayList realNumbers = new ArrayList();
    ArrayList dates = new ArrayList();
    ArrayList scenarios = new ArrayList();
    ArrayList directions = new ArrayList();
    ArrayList statuses = new ArrayList();
    ArrayList texts = new ArrayList();
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            if (itemAdapter == null)
                return;
            Contact item = itemAdapter.getEntry(position);
            if (item.isFavorite())
                item.setFavorite(false);
            else
                item.setFavorite(true);
            itemAdapter.notifyDataSetChanged();
        }
    };

    private void applyBackground() {
        if (rootView == null) {
            rootView = getActivity().findViewById(R.id.rootview);
        }
        rootView.setBackgroundColor(ThemeManager.getInstance().getScreenBgColor(activity, Color.WHITE));
    }

    private void initViews() {

        bottomAdsView = (RelativeLayout) getActivity().findViewById(R.id.bottom_ads_view_trendy);

        noContentsView = (TextView) getActivity().findViewById(R.id.no_contents_textview);

        listView = (ListView) getActivity().findViewById(R.id.trendylist_view);
        // Each tap forwards the row's fields, looked up by position in the parallel lists, to
        // ShowLogActivity. statuses is not among the extras sent.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ShowLogActivity.class);
                intent.putExtra("number", (String) numbers.get(position));
                intent.putExtra("real", (String) realNumbers.get(position));
                intent.putExtra("virtual", (String) virtualNumbers.get(position));
                intent.putExtra("when", (String) dates.get(position));
                intent.putExtra("scenario", (String) scenarios.get(position));
                intent.putExtra("direction", (String) directions.get(position));
                intent.putExtra("text", (String) texts.get(position));

                activity.startActivity(intent);
            }
        });

        ImageLoader imageLoader = ImageLoader.getInstance();

        // With pauseOnScroll false and pauseOnFling true, image loading pauses only during a
        // fling, not during a slow drag.
        final PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, false,
                true);
        listView.setOnScrollListener(listener);
        // Loading starts as soon as the views exist, because populateLogs needs listView and
        // noContentsView to be set.
        loadLogs(Preferences.getSelectedCategory(getActivity()));
    }

    private String formatDate(String old) {
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe to share.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Input times are read as fixed-offset EST (UTC-5, with no daylight shift) and rewritten
        // in the device's zone using the same pattern. With the device on UTC, 10:00:00 becomes
        // 15:00:00.
        formatter.setTimeZone(TimeZone.getTimeZone("EST"));
        Date oldDate = null;
        try {
            oldDate = formatter.parse(old);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unreadable date is shown as the service sent it.
            return old;
        }

        SimpleDateFormat desiredFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        desiredFormat.setTimeZone(TimeZone.getDefault());
        return desiredFormat.format(oldDate);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (container == null) {
            return null;
        }
        fragmentView = inflater.inflate(R.layout.trendy_app_fragment, container, false);
        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void populateLogs(String result, String url) {
        try {
            // The same list objects are cleared and refilled; the adapter created below receives
            // these same objects.
            numbers.clear();
            virtualNumbers.clear();
            realNumbers.clear();
            dates.clear();
            scenarios.clear();
            directions.clear();
            statuses.clear();
            texts.clear();
            // The body must be an object with an "items" array. Anything else throws and lands in
            // the catch below, leaving the list views unchanged.
            JSONObject jObj = new JSONObject(result);
            JSONArray jArray = jObj.getJSONArray("items");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj = jArray.getJSONObject(i);

                // getString throws when a key is missing, so a single item without any of these
                // eight keys stops the whole parse at that point.
                String number = obj.getString("target");
                String virtualNumber = obj.getString("service");
                String realNumber = obj.getString("real");

                // Only the timestamp is transformed; every other field is stored exactly as
                // received.
                String date = formatDate(obj.getString("when"));
                String scenario = obj.getString("scenario");
                String direction = obj.getString("direction");
                String status = obj.getString("status");
                String text = obj.getString("text");
                numbers.add(number);
                virtualNumbers.add(virtualNumber);
                realNumbers.add(realNumber);
                dates.add(date);
                scenarios.add(scenario);
                directions.add(direction);
                statuses.add(status);
                texts.add(text);
            }
            // A fresh adapter is built for each response rather than updating an existing one.
            LogsAdapter adapter = new LogsAdapter(activity, numbers, virtualNumbers, realNumbers, dates, scenarios, directions, statuses, texts);
            listView.setAdapter(adapter);
            // Zero items hide the list and show the empty-text view instead.
            if (virtualNumbers.size() > 0) {
                noContentsView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                noContentsView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    public void loadLogs(String receivedCategory) {
        try {
            String user = Utils.getHashedDeviceId(activity);
            // The hashed device id is sent as both the username and the pass query parameters.
            String url = Utils.getBaseUrl() + Utils.getAppName() + Utils.getDomainSuffix() + Utils.getApiPath() + "/pn_get_logs.php?username=" + user + "&pass=" + user;
            executeRequest(url);
        } catch (Exception e) {
        }
    }

    public void executeRequest(String url) {
        // When offline, only a short toast is shown and the current list is kept.
        if (Utils.isNetworkConnected(activity)) {
            new LogsDownloadTask(this).execute(url);
        } else {
            Toast.makeText(activity, "No Internet connection...",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyBackground();
    }

    @Override
    public void onDestroy() {
        // The super call is made only while an activity reference is held.
        if (activity != null) {

            super.onDestroy();
        }
    }
}
