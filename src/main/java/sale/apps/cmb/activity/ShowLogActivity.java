/*
 * Shows one logged call or SMS event described by the starting intent's extras, with the contact
 * name looked up from the device contacts, and offers to call or text the number back. onCreate
 * keeps the target, virtual and real numbers in fields. outcall and outsms forward these to the
 * outgoing call and text screens, after storing "ShowLogActivity" as the previous page in
 * Preferences.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import phone.number.myphonerobot.com.R;
import sale.apps.cmb.util.Preferences;

public class ShowLogActivity extends Activity {

    private TextView numberText;
    private TextView timeText;
    private EditText messageText;

    private TextView nameText;
    /**
     * These hold the extras until a button forwards them; they stay null when the activity is
     * started without extras.
     */
    private String targetNumber;
    private String virtualNumber;
    private String realNumber;

    /**
     * Does not call super, so this screen stays in the back stack and HomeActivity is started on
     * top of it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_log);

        numberText = (TextView) findViewById(R.id.numberText);
        nameText = (TextView) findViewById(R.id.nameText);
        timeText = (TextView) findViewById(R.id.timeText);
        messageText = (EditText) findViewById(R.id.message);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            targetNumber = extras.getString("number");
            virtualNumber = extras.getString("virtual");
            realNumber = extras.getString("real");
            String when = extras.getString("when");
            String eventType = extras.getString("scenario");

            numberText.setText(targetNumber);
            timeText.setText(when);

            // The "scenario" extra must be present. The comparison ignores case, so "SMS" and
            // "sms" both show the message text, and any other value hides the message box.
            if (eventType.compareToIgnoreCase("sms") == 0) {
                String message = extras.getString("text");
                messageText.setText(message);
                messageText.setVisibility(View.VISIBLE);
            } else {
                messageText.setVisibility(View.GONE);
            }

            // PhoneLookup matches by phone number rather than by exact text, so formatting
            // differences can still find the contact; the number is URI-encoded because it becomes
            // a path segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(targetNumber));
            Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

            // Shown when no contact matches, meaning the cursor has no first row.
            String name = "unsaved";

            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
            nameText.setText(name);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_log, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Forwards all three numbers, while outsms below forwards no real number.
     */
    public void outcall(View view) {
        Intent callIntent = new Intent(view.getContext().getApplicationContext(), OutCallActivity.class);
        callIntent.putExtra("target", targetNumber);
        callIntent.putExtra("virtual", virtualNumber);
        callIntent.putExtra("real", realNumber);
        Preferences.setPrevPage(view.getContext().getApplicationContext(), "ShowLogActivity");
        view.getContext().startActivity(callIntent);
    }

    /**
     * Starts the text screen with an empty "message" extra, so it opens with no prefilled text.
     */
    public void outsms(View view) {
        Intent textIntent = new Intent(view.getContext().getApplicationContext(), ActivityOutText.class);
        textIntent.putExtra("target", targetNumber);
        textIntent.putExtra("virtual", virtualNumber);
        textIntent.putExtra("message", "");
        Preferences.setPrevPage(view.getContext().getApplicationContext(), "ShowLogActivity");
        view.getContext().startActivity(textIntent);
    }

}
