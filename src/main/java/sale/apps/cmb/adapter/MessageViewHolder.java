package sale.apps.cmb.adapter;

import android.widget.TextView;

/**
 * UI components for the messages list - view holder pattern used by {@link sale.apps.cmb.adapter.MessageAdapter}.
 */
class MessageViewHolder {
    TextView numberView;
    TextView messageView;
    TextView dateView;
}
