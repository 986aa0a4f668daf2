package sale.apps.cmb.adapter;

import android.widget.RadioButton;
import android.widget.TextView;

/**
 *
 * Holder class for the selectable item adapter.
 *
 */
class SelectableHolder {

    TextView title;
    RadioButton radio;
}
