package sale.apps.cmb.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 *
 * Holder class for the blacklist adapter.
 *
 */
class BlacklistHolder {

	TextView numberText;
	TextView dateText;
	ImageView checkImage;
}
