/*
 * Forwards each tap on a list row to the home activity's onDrawerItemSelected with the row
 * position; the clicked view, parent and id are not used.
 */
package sale.apps.cmb.activity;

import android.view.View;
import android.widget.AdapterView;

class HomeItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final HomeActivity activity;

    HomeItemClickListener(HomeActivity activity) {
        this.activity = activity;

    }

    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        this.activity.onDrawerItemSelected(position);

    }
}
