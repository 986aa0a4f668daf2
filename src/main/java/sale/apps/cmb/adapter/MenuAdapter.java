/*
 * List adapter that renders DrawerItem entries as rows with an icon and a title, reusing a
 * recycled row view when one is passed in. setItems replaces the whole list and tells the attached
 * view to redraw; until it is called the adapter reports zero rows.
 */
package sale.apps.cmb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.model.DrawerItem;

/**
 * Adapter for the menu rows.
 */
public class MenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private final Activity activity;

    /**
     * Raw list holding DrawerItem objects; null until setItems is called.
     */
    private List items;


    public MenuAdapter(Activity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    /**
     * Returns null before setItems; a position outside the list throws IndexOutOfBoundsException.
     */
    public DrawerItem getEntry(int position) {
        if (items != null) {
            return (DrawerItem) items.get(position);
        } else {
            return null;
        }
    }

    public void setItems(ArrayList items) {
        this.items = items;
        // Without this notification the list view keeps showing the old rows.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id can point to a different item after setItems.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (convertView == null)
            rowView = inflater.inflate(R.layout.row_menu, null);

        // Reads items directly, relying on getCount having reported rows only when the list is
        // non-null.
        DrawerItem item = (DrawerItem) items.get(position);

        TextView titleText = (TextView) rowView.findViewById(R.id.text_name);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.image);

        titleText.setText(item.getTitle());
        imageView.setImageResource(item.getIconResId());

        return rowView;
    }
}
