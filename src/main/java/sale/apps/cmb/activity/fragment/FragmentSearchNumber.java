/*
 * Adds a digits filter to the hosting SearchNumberActivity's search: a tap appends the typed
 * digits to the URL from its arguments and starts SearchNumberTask, which can fetch through
 * searchNumber and show through populateResults, both delegating to the activity.
 */
package sale.apps.cmb.activity.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.activity.SearchNumberActivity;

/**
 * Searches the hosting SearchNumberActivity's country again for numbers holding the typed digits;
 * the fetch and the list are the activity's.
 */
public class FragmentSearchNumber extends Fragment {
    Activity activity;
    private EditText digitsField;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the casts below; the host must be a SearchNumberActivity or they throw
        // ClassCastException.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_number, container, false);
        digitsField = (EditText) view.findViewById(R.id.search_digits);
        view.findViewById(R.id.search_digits_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument URL already carries a query string, so the filter is appended with
                // "&"; typing "55 5" adds "&contains=55%205".
                new SearchNumberTask(FragmentSearchNumber.this).execute(getArguments().getString("url")
                        + "&contains=" + Uri.encode(digitsField.getText().toString()));
            }
        });
        return view;
    }

    String searchNumber(String url) throws Exception {
        // Uses the activity's fetch, with its timeouts and last-line reading.
        return ((SearchNumberActivity) activity).searchNumber(url);
    }

    void populateResults(String result) {
        ((SearchNumberActivity) activity).displayResult(result);
    }
}
