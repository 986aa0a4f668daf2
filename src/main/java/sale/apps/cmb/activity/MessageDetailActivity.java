/*
 * Shows one stored entry passed in as a serialized UserProfile under "message_item_string", whose
 * fields are reused: userId holds the number, displayName and avatarUrl are joined with a space as
 * the date and time line, and phone holds the text. The "from_call" extra hides the text for
 * calls. delete hands the same profile to MessageDeleteTask.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.model.UserProfile;

/**
 * Shows one stored entry (number, date and time, and the text unless it is a call) and deletes it.
 */
public class MessageDetailActivity extends Activity {
    Context context;
    ProgressDialog progressDialog;
    private UserProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        context = this;
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);

        // The extra is required: the lines below read the profile without a null check.
        profile = (UserProfile) getIntent().getSerializableExtra("message_item_string");
        ((TextView) findViewById(R.id.detail_number)).setText(profile.getUserId());
        ((TextView) findViewById(R.id.detail_date)).setText(profile.getDisplayName() + " " + profile.getAvatarUrl());
        TextView messageView = (TextView) findViewById(R.id.detail_message);
        // A call entry has no text, so the message view is removed from the layout with GONE
        // rather than left blank.
        if (getIntent().getBooleanExtra("from_call", false)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(profile.getPhone());
        }
    }

    @Override
    protected void onDestroy() {
        context = null;
        progressDialog.dismiss();
        super.onDestroy();
    }

    public void delete(View view) {
        // The task gets the profile exactly as it was shown here.
        new MessageDeleteTask(this, profile).execute();
    }
}
