package sale.apps.cmb.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 *
 * Holder class for the number adapter.
 *
 */
class NumberHolder {

	TextView numberText;
	ImageView checkImage;
}
