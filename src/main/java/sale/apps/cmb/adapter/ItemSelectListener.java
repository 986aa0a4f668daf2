package sale.apps.cmb.adapter;

import sale.apps.cmb.model.Tag;

/**
 *
 * Item Selection listener interface.
 *
 */
public interface ItemSelectListener {

        public void onItemSelected(int position, Tag tag);

}
