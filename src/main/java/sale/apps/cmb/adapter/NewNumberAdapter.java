/*
 * Adapter for offered numbers. Each row shows a number, its description and an icon that Universal
 * Image Loader fetches asynchronously from a URL. The numbers, descriptions and icons lists are
 * parallel and indexed by row position, with numbers also backing the ArrayAdapter count.
 */
package sale.apps.cmb.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import phone.number.myphonerobot.com.R;

public class NewNumberAdapter extends ArrayAdapter {
    private final Activity activity;
    private final ArrayList numbers;
    private final ArrayList descriptions;
    private final ArrayList icons;

    public NewNumberAdapter(Activity activity, ArrayList numbers, ArrayList description, ArrayList icons) {
        super(activity, R.layout.new_number_listitem, numbers);

        this.activity = activity;
        this.numbers = numbers;
        this.descriptions = description;
        this.icons = icons;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A fresh row is inflated on every call; the recycled view passed in is not used.
        View rowView = inflater.inflate(R.layout.new_number_listitem, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.number);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
        TextView description = (TextView) rowView.findViewById(R.id.description);

        // The descriptions and icons lists need at least as many entries as numbers.
        if (numbers.size() > i) {
            txtTitle.setText((String) numbers.get(i));
            description.setText((String) descriptions.get(i));
            // load the icon from its URL into the image view
            ImageLoader.getInstance().displayImage((String) icons.get(i), imageView);
        }

        // Logs each row's icon URL at error level.
        Log.e("Item CHECK:", (String) icons.get(i));

        return rowView;
    }
}
