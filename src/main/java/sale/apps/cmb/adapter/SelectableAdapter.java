/*
 * Single-choice list of Tag labels with one radio button per row. selectedPosition holds the
 * chosen index. Clicking a radio stores that index, notifies the optional listener and refreshes
 * the list, so only the matching row is drawn checked. release clears the items, inflater and
 * context, after which getCount reports no rows.
 */
package sale.apps.cmb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.model.Tag;

public class SelectableAdapter extends BaseAdapter{

        private ArrayList items;
        private Context context;
        private LayoutInflater inflater;
        /**
         * Defaults to 0, so the first row is drawn checked until another position is set.
         */
        private int selectedPosition;
        /**
         * May stay null, because the click handler checks for it before calling.
         */
        ItemSelectListener listener;

        public SelectableAdapter(Context context){
                this.context = context;
                inflater = (LayoutInflater)context.getApplicationContext().
                                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getSelectedPosition() {
                return selectedPosition;
        }

        /**
         * Does not refresh the list. A caller that changes the selection directly must call
         * notifyDataSetChanged to redraw the radios.
         */
        public void setSelectedPosition(int selectedPosition) {
                this.selectedPosition = selectedPosition;
        }

        public void setItems(ArrayList items){
                this.items = items;
                notifyDataSetChanged();
        }

        public void setListener(ItemSelectListener listener) {
                this.listener = listener;
        }

        public Tag getTypedItem(int position){
                return items != null ? (Tag)items.get(position) : null;
        }

        public void release(){
                items = null;
                inflater = null;
                context = null;
        }

        @Override
        public int getCount() {
                return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
                return getTypedItem(position);
        }

        @Override
        public long getItemId(int position) {
                return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
                final Tag entry = getTypedItem(position);

                if( convertView == null){
                        convertView = inflater.inflate(R.layout.listitem_layout, null);
                        SelectableHolder holder = new SelectableHolder();
                        holder.title = (TextView)convertView.findViewById(R.id.title);
                        holder.radio = (RadioButton)convertView.findViewById(R.id.bg_radiobutton);
                        convertView.setTag(holder);
                }

                SelectableHolder holder = (SelectableHolder)convertView.getTag();
                if(holder != null && entry != null){
                    holder.title.setText(entry.getLabel());

                        // The checked state is set explicitly on every bind, because a recycled
                        // radio button keeps whatever state it had before.
                        if(selectedPosition == position) {
                                holder.radio.setChecked(true);
                        }else {
                                holder.radio.setChecked(false);
                        }

                        // A new listener replaces the one from the view's previous position, so a
                        // recycled row reports the position and tag it currently shows.
                        holder.radio.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // The selection is stored before the listener runs, so
                                        // getSelectedPosition already returns the new index inside
                                        // onItemSelected. The refresh afterwards unchecks the
                                        // previous row.
                                        setSelectedPosition(position);
                                        if (listener != null)
                                                listener.onItemSelected(position, entry);
                                        notifyDataSetChanged();
                                }
                        });
                }

                return convertView;
        }

}
