/*
 * Shows the free-number screen. Its rate handler swaps this screen for RateActivity, finishing
 * this one so that backing out of RateActivity does not return here.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import phone.number.myphonerobot.com.R;

public class FreeNumberActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_number);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_free_number, menu);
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
	 * finish only schedules this activity to close, so the startActivity call after it still runs.
	 */
	public void rate(View view) {
		finish();
		startActivity(new Intent(this, RateActivity.class));
	}
}
