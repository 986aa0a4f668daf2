package sale.apps.cmb.adapter;

import android.widget.TextView;

/**
 *
 * Holder class for the chooser adapter.
 *
 */
class ChooserHolder {

	TextView numberText;
}
