package sale.apps.cmb.adapter;

import android.widget.TextView;

/**
 *
 * Holder class for the call history adapter.
 *
 */
class CallHolder {

	TextView numberText;
	TextView dateText;
}
