/*
 * List adapter for messages held as UserProfile objects whose fields are reused: the user id is
 * shown as the number, the phone field as the message text, and the display-name and avatar-URL
 * fields are split into date and time labels. Rows are recycled through a MessageViewHolder stored
 * in each row's tag, so findViewById runs only when a row is first inflated. setMessages swaps the
 * list and triggers a redraw.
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

/**
 * Message list adapter.
 */
public class MessageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList messages;
    private Context context;

    public MessageAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns null before setMessages is called.
     */
    public UserProfile getMessageAt(int position) {
        if (messages != null) {
            return (UserProfile) messages.get(position);
        } else {
            return null;
        }
    }

    public void setMessages(ArrayList messages) {
        this.messages = messages;
        this.notifyDataSetChanged();
    }

    /**
     * Splits the avatar-URL field on colons and keeps the first two parts, so "x:y:z" becomes
     * "x:y". A value with fewer than two parts throws ArrayIndexOutOfBoundsException.
     */
    public String getTimeLabel(int index) {
        String[] times = ((UserProfile) messages.get(index)).getAvatarUrl().split(":");

        return times[0] + ":" + times[1];
    }

    /**
     * Splits the display-name field on hyphens and cuts the second part to at most three
     * characters, so "a-bcdef-g" becomes "a bcd g". The value needs at least three parts.
     */
    public String getDateLabel(int index) {
        String[] dates = ((UserProfile) messages.get(index)).getDisplayName().split("-");

        return dates[0] + " " + dates[1].substring(0, Math.min(3, dates[1].length())) + " " + dates[2];
    }

    @Override
    public int getCount() {
        if (messages != null) {
            return messages.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return getMessageAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserProfile message = getMessageAt(position);
        MessageViewHolder holder;
        if (convertView == null) {
            // inflate the row layout
            convertView = inflater.inflate(R.layout.message_item_layout, null);
            holder = new MessageViewHolder();
            // put UI components references into holder
            holder.numberView = (TextView) convertView.findViewById(R.id.number_textview);
            holder.messageView = (TextView) convertView.findViewById(R.id.message_textview);
            holder.dateView = (TextView) convertView.findViewById(R.id.date_textview);
            // store the holder inside the tag of the row layout
            convertView.setTag(holder);
        }
        // get the holder that stores the UI components
        holder = (MessageViewHolder) convertView.getTag();

        // A recycled row without a holder tag, or a null message before setMessages, keeps
        // whatever text the row already had.
        if ((holder != null) && (message != null)) {
            // update the views inside holder
            holder.numberView.setText(message.getUserId());
            holder.messageView.setText(message.getPhone());
            // The date label comes first, then the time, with a space between them.
            holder.dateView.setText(getDateLabel(position) + " " + getTimeLabel(position));
        }

        return convertView;
    }
}
