/*
 * List adapter for DraftContact rows. Each row has a checkbox image that follows the favorite
 * flag, and text made of the name, prefixed by the address and a colon when an address is present.
 * getItems returns the same list reference passed to setItems, and row views are reused through a
 * NumberHolder tag.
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

import sale.apps.cmb.model.DraftContact;

public class NumberAdapter extends BaseAdapter {
	private Context context;
	private ArrayList items;
	private LayoutInflater inflater;
	private String prefix = "";
	public NumberAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getApplicationContext().
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Returns the stored reference, so changes made by the caller show up in this adapter's rows.
	 */
	public ArrayList getItems() {
		return items;
	}
	
	public DraftContact getEntry(int position) {
		return items != null ? (DraftContact) items.get(position) : null;
	}

	public void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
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
		DraftContact entry = getEntry(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.number_item_layout, null);
			NumberHolder holder = new NumberHolder();
			holder.numberText = (TextView) convertView.findViewById(R.id.number_textview);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.check_imageview);

			convertView.setTag(holder);
		}
		NumberHolder holder = (NumberHolder) convertView.getTag();
		// When the entry is null, a recycled row keeps both its old image and its old text.
		if (holder != null && entry != null) {
			// The check image is set on each bind, so a recycled row never shows the previous
			// entry's state.
			if (entry.isFavorite()){
				holder.checkImage.setBackgroundResource(R.drawable.cb_checked); 
			} else {
				holder.checkImage.setBackgroundResource(R.drawable.cb_unchecked);
			}
			// A null address gives no prefix. With address "Work" and name "123" the row reads
			// "Work: 123".
			if(entry.getAddress() == null){
				prefix = "";
			}else{
			prefix = entry.getAddress();
			prefix = prefix+": ";
			}
			holder.numberText.setText(prefix+entry.getName());
		}
		
		return convertView;
	}

}
