/*
 * Lists the numbers the service offers for the country and code in the intent. onCreate builds the
 * search URL, adds FragmentSearchNumber with that URL, and starts SearchNumberLoadTask when
 * online; searchNumber fetches a reply and displayResult turns its JSON into the list. The
 * fragment reuses both methods for its narrowed search, so either result replaces the list. A tap
 * passes the row's number and the "ability" extra to PurchaseNumber.
 */
package sale.apps.cmb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.activity.fragment.FragmentSearchNumber;
import sale.apps.cmb.adapter.SearchNumberAdapter;
import sale.apps.cmb.util.Utils;

/**
 * Lists the numbers the service offers for the country chosen on the New number tab; a tap opens
 * PurchaseNumber. FragmentSearchNumber on top narrows the search to numbers holding given digits.
 */
public class SearchNumberActivity extends FragmentActivity {
    private ListView listView;
    /**
     * Read from this screen's intent and passed unchanged to PurchaseNumber.
     */
    private String ability;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_number);
        Intent intent = getIntent();
        ability = intent.getStringExtra("ability");
        setTitle(intent.getStringExtra("country"));
        // Country and code are Uri-encoded so spaces and symbols survive in the query, e.g. a
        // country of "United States" becomes "country=United%20States".
        String url = Utils.getBaseUrl() + Utils.getAppName() + Utils.getDomainSuffix() + Utils.getApiPath()
                + "/pn_search_numbers.php?country=" + Uri.encode(intent.getStringExtra("country"))
                + "&code=" + Uri.encode(intent.getStringExtra("code"));

        listView = (ListView) findViewById(R.id.search_number_list);
        // The empty view shows while the list has no adapter or an empty one, so it stands until a
        // result arrives and again when a result lists nothing.
        listView.setEmptyView(findViewById(R.id.search_number_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent purchase = new Intent(SearchNumberActivity.this, PurchaseNumber.class);
                // The row's item is handed on as the chosen number under "virtual".
                purchase.putExtra("virtual", (String) parent.getItemAtPosition(position));
                purchase.putExtra("ability", ability);
                startActivity(purchase);
            }
        });

        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // The fragment gets the same base query so its search only appends the digits filter.
            args.putString("url", url);
            FragmentSearchNumber fragment = new FragmentSearchNumber();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.search_number_fragment, fragment).commit();
        }
        // Offline, only a toast shows and the list stays on its empty view.
        if (Utils.isNetworkConnected(this)) {
            new SearchNumberLoadTask(this).execute(url);
        } else {
            Toast.makeText(this, "No Internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the last line of the service's reply, or null for an empty body.
     */
    public String searchNumber(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Reads may stall up to 20 seconds and connecting may take up to 35 seconds before an
        // IOException reaches the caller.
        con.setReadTimeout(20000);
        con.setConnectTimeout(35000);
        // getInputStream throws IOException when the connection fails or the server answers with
        // an error status.
        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String line, output = null;
        try {
            // Only the last line survives: a body of "a", then "b" returns "b", so the JSON must
            // be on the reply's final line.
            while ((line = reader.readLine()) != null) {
                output = line;
            }
        } finally {
            reader.close();
            con.disconnect();
        }
        return output;
    }

    /**
     * Expects {"items":[{"number":...},...]} and lists the numbers.
     */
    public void displayResult(String result) {
        ArrayList numbers = new ArrayList();
        try {
            // On a reply that is not this shape, the numbers read before the error are kept: if
            // the second of three items lacks "number", only the first is listed, and the reply is
            // logged.
            JSONArray items = new JSONObject(result).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                numbers.add(items.getJSONObject(i).getString("number"));
            }
        } catch (JSONException e) {
            Log.e("ERROR", "Unreadable number list: " + result);
        }
        // A new adapter each time replaces the previous list rather than adding to it.
        listView.setAdapter(new SearchNumberAdapter(this, numbers));
    }
}
