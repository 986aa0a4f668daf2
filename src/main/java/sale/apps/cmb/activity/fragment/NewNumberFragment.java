/*
 * Shows coverage items, one per country, from a server list, and opens SearchNumberActivity for
 * the tapped one. Once the activity is created, setupViews wires the list and calls loadCoverage.
 * loadCoverage builds the coverage endpoint address and, if the device is online, starts a
 * NewNumbersDownloadTask, which calls parseItems back on the UI thread. parseItems fills four
 * parallel lists, one entry per JSON item, and binds them to a NewNumberAdapter. A tap reads the
 * same index from each list and sends the four values on.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import phone.number.myphonerobot.com.R;
import sale.apps.cmb.activity.SearchNumberActivity;
import sale.apps.cmb.adapter.BlacklistAdapter;
import sale.apps.cmb.adapter.NewNumberAdapter;
import sale.apps.cmb.model.Contact;
import sale.apps.cmb.theme.ThemeManager;
import sale.apps.cmb.util.Utils;

public class NewNumberFragment extends Fragment {

    private ListView listView;
    Activity activity;
    /**
     * Parallel lists with codes, abilities and icons: index i in each describes the same JSON
     * item, so all four are filled and cleared together.
     */
    ArrayList countries = new ArrayList();
    ArrayList codes = new ArrayList();
    ArrayList abilities = new ArrayList();
    ArrayList icons = new ArrayList();
    /**
     * Hold the values of the last tapped row; they are read only when building the intent.
     */
    String country = "";
    String code = "";
    String ability = "";
    String icon = "";
    private View rootView;
    private View layoutView;
    private RelativeLayout bottomAdsView;
    private TextView noContentsView;
    BlacklistAdapter adapter;
    // Toggles the checked state of the tapped entry
    private AdapterView.OnItemClickListener itemToggleListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter != null) {
                Contact contact = adapter.getEntry(position);
                if (contact.isFavorite()) {
                    contact.setFavorite(false);
                } else {
                    contact.setFavorite(true);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };
    public NewNumberFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();

    }

    @Override
    public void onDestroy() {
        if (activity != null) {
            super.onDestroy();
        }
      }

    @Override
    public void onResume() {
        super.onResume();
        applyBackground();
    }

    /**
     * Views are found through the activity rather than layoutView, so this must run after the
     * inflated layout is attached, hence the call from onActivityCreated.
     */
    private void setupViews() {
        bottomAdsView = (RelativeLayout) getActivity().findViewById(R.id.bottom_ads_view_top);

        noContentsView = (TextView) getActivity().findViewById(R.id.no_contents_textview);
        listView = (ListView) getActivity().findViewById(R.id.toplist_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the four lists directly, which matches the adapter rows because
                // parseItems adds one entry per item to every list. For item 0 = {country: "A",
                // code: "1", abilities: "sms", icon: "i.png"}, a tap on row 0 sends exactly those
                // four extras.
                country = (String) countries.get(position);
                code = (String) codes.get(position);
                ability = (String) abilities.get(position);
                icon = (String) icons.get(position);
                Intent intent = new Intent(activity.getApplicationContext(),SearchNumberActivity.class);
                intent.putExtra("country", country);
                intent.putExtra("code", code);
                intent.putExtra("ability", ability);
                intent.putExtra("icon", icon);
                startActivity(intent);

            }
        });
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // Pauses image loading during flings but not during ordinary scrolling.
        final PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, false, true);
        listView.setOnScrollListener(listener);
        loadCoverage();
    }
    private void applyBackground() {
        // Looked up once and reused on later resumes; the colour is read again from ThemeManager
        // on each resume.
        if (rootView == null) {
            rootView = getActivity().findViewById(R.id.rootview);
        }
        rootView.setBackgroundColor(ThemeManager.getInstance().getScreenBgColor(activity,
                Color.WHITE));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // Without a container there is no view to display
            return null;
        }

        layoutView = inflater.inflate(R.layout.new_number_layout, container, false);
        return layoutView;

    }
//download phone number coverage
 public void loadCoverage() {
        try {
            Utils.getHashedDeviceId(activity);


                // The address joins base URL, app name, domain suffix and API path, then the
                // coverage script name. Any exception here is swallowed and the user sees no
                // message.
                String urlAddress = Utils.getBaseUrl() + Utils.getAppName() +Utils.getDomainSuffix()+Utils.getApiPath()+"/pn_get_coverage.php";
                 downloadUrl(urlAddress);


        } catch (Exception ex) {
        }
    }
    public void parseItems(String result, String url) {
        try {
            // Clearing first makes each download replace the previous rows instead of appending to
            // them.
            countries.clear();
            codes.clear();
            abilities.clear();
            icons.clear();

            JSONObject wholeObject = new JSONObject(result);
           JSONArray array = wholeObject.getJSONArray("items");
            // Each item needs all four keys. A missing key throws, which skips the adapter update,
            // and the error is only logged.
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                String country = item.getString("country");
                String code = item.getString("code");
                String ability = item.getString("abilities");
                String icon = item.getString("icon");

                countries.add(country);
                codes.add(code);
                abilities.add(ability);
                icons.add(icon);

            }

            // codes is not given to the adapter; it is read only when a row is tapped.
            NewNumberAdapter coverageAdapter = new NewNumberAdapter(activity, countries, abilities, icons);
            listView.setAdapter(coverageAdapter);
            // An empty items array shows the no-contents text and hides the list.
            if (abilities.size() > 0) {
                noContentsView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                noContentsView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }



        } catch(Exception ex){
            Log.e("ERROR", ex.getMessage());
        }
    }

    public void downloadUrl(String urlAddress) {
        // When offline, no task starts and only a short toast is shown.
        if (Utils.isNetworkConnected(activity)) {

            new NewNumbersDownloadTask(this).execute(urlAddress);

        } else {
            Toast.makeText(activity, "No Internet connection...",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
