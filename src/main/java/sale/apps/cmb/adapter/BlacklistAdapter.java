/*
 * List adapter for blacklist rows built from Contact items. Each row shows the contact name, a
 * date-like string built from the phone field, and a checkbox image that follows the favorite
 * flag. Items are supplied through setItems, and row views are reused through a BlacklistHolder
 * stored as the view tag.
 */
package sale.apps.cmb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.model.Contact;

public class BlacklistAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Raw list whose elements are cast to Contact. It stays null until setItems is called, and
	 * getCount reports 0 in that state.
	 */
	private ArrayList items;

	public BlacklistAdapter(Context context) {
		inflater = (LayoutInflater) context.getApplicationContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
	}
	public Contact getEntry(int position) {
		return items != null ? (Contact) items.get(position) : null;
	}
	/**
	 * Splits the entry's getPhone value on "-" and joins the first three parts with spaces, so
	 * "a-b-c" becomes "a b c". The value needs at least two dashes, or indexing the split array
	 * throws.
	 */
	public String formatDate(int position) {
		String date = ((Contact) items.get(position)).getPhone();
		String[] date_split = date.split("-");
		return date_split[0]+" "+date_split[1]+" "+date_split[2];
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact entry = getEntry(position);
		// Each row is inflated only once. The holder is kept as the view tag so recycled views
		// skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.blacklist_item_layout, null);
			BlacklistHolder holder = new BlacklistHolder();
			holder.numberText = (TextView) convertView.findViewById(R.id.number_textview);
			holder.dateText = (TextView) convertView.findViewById(R.id.date_textview);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.check_imageview);

			convertView.setTag(holder);
		}
		BlacklistHolder holder = (BlacklistHolder) convertView.getTag();
		if (holder != null && entry != null) {
			holder.numberText.setText(entry.getName());
			holder.dateText.setText(formatDate(position));
		}
		// The check image is set on every bind, so a recycled row never keeps the previous entry's
		// state.
		if (entry.isFavorite()){
			holder.checkImage.setBackgroundResource(R.drawable.cb_checked); 
		} else {
			holder.checkImage.setBackgroundResource(R.drawable.cb_unchecked);
		}
		return convertView;
	}

}
