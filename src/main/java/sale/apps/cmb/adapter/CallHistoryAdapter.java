/*
 * List adapter for call history rows built from UserProfile items. Each row shows getUserId as the
 * number, plus a date and time string built from getDisplayName and getAvatarUrl. Row views are
 * recycled through a CallHolder stored as the view tag.
 */
package sale.apps.cmb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.model.UserProfile;

public class CallHistoryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList items;
	private LayoutInflater inflater;

	public CallHistoryAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getApplicationContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public UserProfile getEntry(int position) {
		return items != null ? (UserProfile) items.get(position) : null;
	}

	public void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
	}
	/**
	 * Splits the entry's getAvatarUrl value on ":" and keeps the first two parts, so "10:30:15"
	 * becomes "10:30". At least one colon is required.
	 */
	public String formatTime(int position) {
		String time = ((UserProfile) items.get(position)).getAvatarUrl();
		String[] time_split = time.split(":");
		return time_split[0]+":"+time_split[1];
	}
	/**
	 * Splits the entry's getDisplayName value on "-" and trims the middle part to at most three
	 * characters, so "x-abcdef-y" becomes "x abc y". At least two dashes are required.
	 */
	public String formatDate(int position) {
		String date = ((UserProfile) items.get(position)).getDisplayName();
		String[] date_split = date.split("-");
		return date_split[0]+" "+date_split[1].substring(0, Math.min(3, date_split[1].length()))+" "+date_split[2];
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
		UserProfile entry = getEntry(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.call_item_layout, null);
			CallHolder holder = new CallHolder();
			holder.numberText = (TextView) convertView.findViewById(R.id.number_textview);
			holder.dateText = (TextView) convertView.findViewById(R.id.date_textview);
			convertView.setTag(holder);
		}
		CallHolder holder = (CallHolder) convertView.getTag();
		// When the entry is null, a recycled row keeps the text it showed for its previous
		// position.
		if (holder != null && entry != null) {
			holder.numberText.setText(entry.getUserId());
			// The date and the time are joined with one space into a single label.
			holder.dateText.setText(formatDate(position)+" "+formatTime(position));
		}
		return convertView;
	}

}
