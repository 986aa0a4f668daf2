/*
 * Adapter that shows a plain list of number strings, one per row; the same list backs the
 * ArrayAdapter count.
 */
package sale.apps.cmb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import phone.number.myphonerobot.com.R;

public class SearchNumberAdapter extends ArrayAdapter {
    private final Activity activity;
    private final ArrayList numbers;

    public SearchNumberAdapter(Activity activity, ArrayList numbers) {
        super(activity, R.layout.search_number_listitem, numbers);

        this.activity = activity;
        this.numbers = numbers;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflates a new row on every call instead of reusing the one passed in.
        View rowView = inflater.inflate(R.layout.search_number_listitem, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.number);

        // Rows beyond the list keep the layout's default text.
        if (numbers.size() > i) {
            txtTitle.setText((String) numbers.get(i));
        }

        return rowView;
    }
}
