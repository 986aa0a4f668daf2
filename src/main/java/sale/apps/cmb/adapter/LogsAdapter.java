/*
 * Array adapter that renders call and SMS log rows from parallel lists indexed by position. Each
 * row shows the number, a contact name looked up in the device contacts, the time, and an icon
 * chosen from kind, direction and state. The call and SMS buttons start OutCallActivity or
 * ActivityOutText with that row's numbers and record this adapter as the previous page. All lists
 * must share the same order and at least the length of numbers, which is also the ArrayAdapter's
 * backing list and so sets the row count.
 */
package sale.apps.cmb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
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

public class LogsAdapter extends ArrayAdapter {

	private final Activity activity;
	/**
	 * Parallel lists: index i in every list describes the same log entry.
	 */
	final ArrayList numbers;
	final ArrayList virtualNumbers;
	final ArrayList realNumbers;
	private final ArrayList kinds;
	private final ArrayList directions;
	private final ArrayList states;
	private final ArrayList times;
	final ArrayList messages;

	public LogsAdapter(Activity activity, ArrayList numbers,
			ArrayList virtualNumbers, ArrayList realNumbers, ArrayList times,
			ArrayList kinds, ArrayList directions, ArrayList states, ArrayList messages) {
		// Passing numbers to super makes the ArrayAdapter's count follow that list.
		super(activity, R.layout.logs_list, numbers);
		this.activity = activity;
		this.numbers = numbers;
		this.virtualNumbers = virtualNumbers;
		this.realNumbers = realNumbers;
		this.kinds = kinds;
		this.directions = directions;
		this.states = states;
		this.times = times;
		this.messages = messages;
	}

	/**
	 * On Lollipop and later the theme-aware getDrawable overload is used. Older versions fall back
	 * to the one-argument form.
	 */
	public void setIconResource(ImageView imageView, int resource) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			imageView.setImageDrawable(activity.getResources().getDrawable(resource, activity.getApplicationContext().getTheme()));
		} else {
			imageView.setImageDrawable(activity.getResources().getDrawable(resource));
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// A new row is inflated on every call, ignoring the recycled view. Each bind therefore
		// also repeats the contacts query below.
		View rowView = inflater.inflate(R.layout.logs_list, null, true);
		ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
		TextView number = (TextView) rowView.findViewById(R.id.number);
		TextView contact = (TextView) rowView.findViewById(R.id.contact);
		TextView whenText = (TextView) rowView.findViewById(R.id.whenText);

		ImageView callImage = (ImageView) rowView
				.findViewById(R.id.logs_call_image);
		ImageView smsImage = (ImageView) rowView
				.findViewById(R.id.logs_sms_image);

		// For a position beyond numbers the row stays blank, but the click listeners below are
		// still attached.
		if (numbers.size() > position) {
			final String targetNumber = (String) numbers.get(position);

			number.setText(targetNumber);

			// PhoneLookup's filter URI matches the number against saved contacts. Uri.encode
			// escapes reserved characters such as "+" before the number is appended to the path.
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(targetNumber));

			Cursor c = rowView.getContext().getContentResolver()
					.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (c != null) {

				// Takes the display name of the first match. No match or a null cursor shows
				// "unsaved".
				if (c.moveToFirst()) {
					contact.setText(c.getString(0));

				} else {
					contact.setText("unsaved");
				}
			} else {
				contact.setText("unsaved");
			}

			// The cursor is closed only after its single value has been read.
			if (c != null) {
				c.close();
			}
			
			whenText.setText((String) times.get(position));

			String kind = (String) kinds.get(position);
			String direction = ((String) directions.get(position));
			String state = ((String) states.get(position));

			// Comparisons ignore case, so "SMS" or "Sms" also match. Any kind, direction or state
			// not listed here leaves the icon from the layout.
			if (kind.compareToIgnoreCase("sms") == 0) {
				// sms
				if (direction.compareToIgnoreCase("incoming") == 0) {
					// incoming
					setIconResource(icon, R.drawable.insms);
				}
				if (direction.compareToIgnoreCase("outgoing") == 0) {
					// outgoing
					setIconResource(icon, R.drawable.outsms);
				}
			}
			if (kind.compareToIgnoreCase("voipcall") == 0) {
				// call
				if (direction.compareToIgnoreCase("incoming") == 0) {
					// incoming
					if (state.compareToIgnoreCase("active") == 0) {
						// answered
						setIconResource(icon, R.drawable.incall);
					}
					if (state.compareToIgnoreCase("inactive") == 0) {
						// missed
						setIconResource(icon, R.drawable.inmisscall);
					}
				}
				if (direction.compareToIgnoreCase("outgoing") == 0) {
					// outgoing
					if (state.compareToIgnoreCase("active") == 0) {
						// answered
						setIconResource(icon, R.drawable.outcall);
					}
					if (state.compareToIgnoreCase("inactive") == 0) {
						// missed
						setIconResource(icon, R.drawable.misscall);
					}
				}
			}
		}

		// The lists are read when the click happens, not when the row is bound. The target
		// therefore reflects the list contents at that moment.
		callImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext()
						.getApplicationContext(), OutCallActivity.class);
				intent.putExtra("target", (String) numbers.get(position));
				intent.putExtra("virtual", (String) virtualNumbers.get(position));
				intent.putExtra("real", (String) realNumbers.get(position));
				Preferences.setPrevPage(view.getContext()
						.getApplicationContext(), "MyLogsAdapter");
				view.getContext().startActivity(intent);
			}

		});
		// The SMS screen gets target, virtual and message, but not the real number.
		smsImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext()
						.getApplicationContext(), ActivityOutText.class);
				intent.putExtra("target", (String) numbers.get(position));
				intent.putExtra("virtual", (String) virtualNumbers.get(position));
				intent.putExtra("message", (String) messages.get(position));
				Preferences.setPrevPage(view.getContext()
						.getApplicationContext(), "MyLogsAdapter");
				view.getContext().startActivity(intent);
			}

		});

		return rowView;
	}

}
