/*
 * Shows the phone numbers registered to this device's account, downloaded from a remote PHP
 * endpoint. initViews, run from onActivityCreated, finds the views, wires listeners and calls
 * loadNumbers. loadNumbers builds the URL from Utils parts and the hashed device id and passes it
 * to executeRequest, which starts a MyNumbersDownloadTask only when online. populateNumbers parses
 * a JSON response into five parallel lists and installs a new MyNumbersAdapter over them. Tapping
 * a row sends that row's five values to NumberDetails.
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
import sale.apps.cmb.activity.NumberDetails;
import sale.apps.cmb.adapter.BlacklistAdapter;
import sale.apps.cmb.adapter.MyNumbersAdapter;
import sale.apps.cmb.model.Contact;
import sale.apps.cmb.theme.ThemeManager;
import sale.apps.cmb.util.Utils;

public class MyNumbersFragment extends Fragment {

	private View fragmentView;
	
	private TextView noContentsView;

	private ListView listView;
	
	private RelativeLayout bottomAdsView;

	private View rootView;
	
	Activity activity;
	
	BlacklistAdapter itemAdapter;
	/**
	 * The five lists are parallel: entry i of each describes the same number. populateNumbers
	 * clears and appends all five together so positions stay aligned.
	 */
	ArrayList numbers = new ArrayList();
	ArrayList names = new ArrayList();
	ArrayList expires = new ArrayList();
	ArrayList forwards = new ArrayList();
	ArrayList forwardNames = new ArrayList();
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
		if(rootView== null){
			rootView= getActivity().findViewById(R.id.rootview);
		}
		rootView.setBackgroundColor(ThemeManager.getInstance().getScreenBgColor(activity, Color.WHITE));
	}
	
	private void initViews(){
		
		// Views are found through the activity, so these ids must exist in the activity's layout
		// by the time onActivityCreated runs.
		bottomAdsView = (RelativeLayout)getActivity().findViewById(R.id.bottom_ads_view_top);
				
	   	noContentsView = (TextView)getActivity().findViewById(R.id.no_contents_textview);
		
	   	listView = (ListView)getActivity().findViewById(R.id.toplist_view);
	   	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {

				// The tap position indexes the parallel lists directly, so it relies on the
				// adapter showing rows in list order.
				String number = (String)numbers.get(position);
				String name = (String)names.get(position);
				String expire = (String)expires.get(position);
				String forward = (String)forwards.get(position);
				String forwardName = (String)forwardNames.get(position);
					// The intent is built with the application context but started through the
					// fragment.
					Intent intent = new Intent(activity.getApplicationContext(), NumberDetails.class);
					intent.putExtra("number", number);
					intent.putExtra("name", name);
					intent.putExtra("expire", expire);
					intent.putExtra("forward", forward);
					intent.putExtra("forwardname", forwardName);

					startActivity(intent);


		    }
	   	});

	    ImageLoader imageLoader = ImageLoader.getInstance();

	    // With pauseOnScroll false and pauseOnFling true, image loading pauses only while the list
	    // flings.
	    final PauseOnScrollListener listener = new PauseOnScrollListener(imageLoader, false,
	            true);
	    listView.setOnScrollListener(listener);

		// The request is sent once the listeners are in place; a response parsed after this point
		// finds listView and noContentsView already set.
		loadNumbers();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if(container== null){
			return null;
		}
		fragmentView=inflater.inflate(R.layout.top_app_fragment, container, false);
		return fragmentView;
	}


	/**
	 * Any exception while building the URL or starting the request is swallowed, leaving the list
	 * in its current state.
	 */
	public void loadNumbers() {
		try {
			String user = Utils.getHashedDeviceId(activity);
			// The hashed device id is sent as both the username and the pass query parameters.
			String url = Utils.getBaseUrl() + Utils.getAppName() + Utils.getDomainSuffix() + Utils.getApiPath() + "/pn_get_numbers.php?username=" + user + "&pass=" + user;
			executeRequest(url);
		} catch (Exception e) {
		}
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
	/**
	 * The response must be an object with an "items" array. Each item needs all five keys, because
	 * getString throws on a missing key and stops the parse at that item.
	 */
	public void populateNumbers(String result, String url) {
		try {
			// Clearing reuses the same list objects, which the adapter created below also
			// receives.
			numbers.clear();
			names.clear();
			expires.clear();
			forwards.clear();
			forwardNames.clear();
			JSONObject jObj = new JSONObject(result);
			JSONArray jArray = jObj.getJSONArray("items");
			for (int i=0; i < jArray.length(); i++)
			{
				JSONObject obj = jArray.getJSONObject(i);

				String number = obj.getString("number");
				String name = obj.getString("name");
				String expire = obj.getString("expire");
				String forward = obj.getString("forward");
				String forwardName = obj.getString("forwardname");
				numbers.add(number);
				names.add(name);
				expires.add(expire);
				forwards.add(forward);
				forwardNames.add(forwardName);
			}
			// A new adapter is built for each response instead of updating the old one.
			MyNumbersAdapter adapter = new MyNumbersAdapter(activity, numbers, names, expires, forwards, forwardNames);
			listView.setAdapter(adapter);
			// The empty check uses names, but all five lists have the same length after a complete
			// parse. For example, two items show the list, and zero items show the empty-text
			// view.
			if (names.size()>0){
				noContentsView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			else{
				noContentsView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		} catch(Exception e) {
			Log.e("ERROR", e.getMessage());
			}
		}

	public void executeRequest(String url) {
		// When offline, a short toast is the only response and the current list stays on screen.
		if (Utils.isNetworkConnected(activity)) {
			new MyNumbersDownloadTask(this).execute(url);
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
		if(activity != null){

			super.onDestroy();
		}
	}
}
