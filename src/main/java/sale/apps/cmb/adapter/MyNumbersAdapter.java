/*
 * Adapter for the user's virtual numbers. Each row shows a number and its description and has two
 * buttons: one opens OutCallActivity and the other opens ActivityOutText, both prefilled with that
 * row's virtual number. The lists are parallel and indexed by row position, so they must match in
 * length and order. Before starting either screen, each button records this adapter as the
 * previous page through Preferences.
 */
package sale.apps.cmb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.activity.ActivityOutText;
import sale.apps.cmb.activity.OutCallActivity;
import sale.apps.cmb.util.Preferences;

public class MyNumbersAdapter extends ArrayAdapter {
    /**
     * Also the list passed to ArrayAdapter, so its size sets the row count.
     */
    final ArrayList virtualNumbers;
    private final Activity activity;
    private final ArrayList descriptions;
    private final ArrayList expires;
    final ArrayList realNumbers;
    final ArrayList forwardNames;

    public MyNumbersAdapter(Activity activity, ArrayList virtualNumbers, ArrayList description, ArrayList expires, ArrayList realNumbers, ArrayList forwardNames) {
        super(activity, R.layout.top_app_list, virtualNumbers);

        this.activity = activity;
        this.virtualNumbers = virtualNumbers;
        this.descriptions = description;
        this.expires = expires;
        this.realNumbers = realNumbers;
        this.forwardNames = forwardNames;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Each call inflates a fresh row, so the click listeners below are bound again every time.
        View rowView = inflater.inflate(R.layout.top_app_list, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.number);
        TextView description = (TextView) rowView.findViewById(R.id.description);

        // Guards only the text; the click handlers index the lists by i when tapped.
        if (virtualNumbers.size() > i) {
            txtTitle.setText((String) virtualNumbers.get(i));
            description.setText((String) descriptions.get(i));
        }

        ImageView phoneButton = (ImageView) rowView.findViewById(R.id.numcall);
        ImageView smsButton = (ImageView) rowView.findViewById(R.id.numsms);

        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built on the application context, but the screen is started from
                // the clicked view's own context.
                Intent intent = new Intent(v.getContext().getApplicationContext(), OutCallActivity.class);
                final Context context = v.getContext();

                intent.putExtra("target", "");
                intent.putExtra("virtual", (String) virtualNumbers.get(i));
                // The real number and forward name come from the same position i in their parallel
                // lists.
                intent.putExtra("real", (String) realNumbers.get(i));
                intent.putExtra("forwardname", (String) forwardNames.get(i));

                Preferences.setPrevPage(v.getContext().getApplicationContext(), "MyNumbersAdapter");

                context.startActivity(intent);
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext().getApplicationContext(), ActivityOutText.class);
                final Context context = v.getContext();

                intent.putExtra("virtual", (String) virtualNumbers.get(i));
                // Sent as virtualname, a key that ActivityOutText's onCreate does not read.
                intent.putExtra("virtualname", (String) forwardNames.get(i));
                // Empty strings are not null, so ActivityOutText shows an empty message and target
                // instead of falling back to ForwardingState, and it focuses the target field.
                intent.putExtra("message", "");
                intent.putExtra("target", "");

                Preferences.setPrevPage(v.getContext().getApplicationContext(), "MyNumbersAdapter");

                context.startActivity(intent);
            }
        });

        return rowView;
    }
}
