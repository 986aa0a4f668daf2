/*
 * Robolectric tests that press the visible buttons of the feedback, rate, promotion, privacy and
 * share screens. After each press they check what the app stored in Preferences, what the number
 * service stub received and which intent was started. setUp prepares the host and resets the stub
 * before every test, so feedback lists and rate answers from one test do not reach the next. The
 * click helper walks the view tree for buttons with a given label, and open starts an activity and
 * makes one such click.
 */
package sale.apps.cmb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import host.Host;
import numberservice.NumberServiceStub;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.util.Preferences;
import sale.apps.cmb.util.Utils;

/** Feedback, rating, share, store page, privacy and promotions; the stored rate answers. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRateTest {

  /**
   * The application from Host.prepare, used as the context for every intent and Preferences call
   * in this class.
   */
  private Application app;

  @Before
  public void setUp() throws Exception {
    app = Host.prepare();
    // Clearing the stub before each test keeps feedback recorded by an earlier test out of the
    // single-entry list asserted below.
    NumberServiceStub.reset();
  }

  /** Clicks the button with this label, as the user would. */
  static void click(View view, String label) {
    // The walk does not stop at the first match: every button in the tree with exactly this label
    // is clicked, and views that are neither buttons nor groups are passed over.
    if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
      view.performClick();
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        click(((ViewGroup) view).getChildAt(i), label);
      }
    }
  }

  /**
   * Starts the screen and presses one labelled button at once; the caller then checks this
   * activity's finishing state and the next intent it started.
   */
  private Activity open(Class<? extends Activity> screen, String button) throws Exception {
    Activity activity = Host.start(new Intent(app, screen));
    click(activity.getWindow().getDecorView(), button);
    return activity;
  }

  @Test
  public void feedbackIsSentAndTheEmailKept() throws Exception {
    Activity feedback = Host.start(new Intent(app, FeedbackActivity.class));
    ((EditText) feedback.findViewById(R.id.feedback)).setText("Calls drop after a minute");
    ((EditText) feedback.findViewById(R.id.feedbackEmail)).setText("ann@example.com");
    // The stub records feedback as the email, a colon and a space, then the text, under the hashed
    // device id of this device.
    click(feedback.getWindow().getDecorView(), "Send");
    assertEquals("Thank you for your feedback!", OutgoingTest.dialog("Thank"));
    assertEquals(Arrays.asList("ann@example.com: Calls drop after a minute"),
        NumberServiceStub.user(Utils.getHashedDeviceId(app)).feedback);

    // A second start of the feedback screen shows the email from the first send again, and Cancel
    // finishes the screen.
    feedback = open(FeedbackActivity.class, "Cancel");
    assertEquals("ann@example.com", ((EditText) feedback.findViewById(R.id.feedbackEmail)).getText().toString());
    assertTrue(feedback.isFinishing());
  }

  @Test
  public void rateAnswersAreStored() throws Exception {
    // Five stars stores "Never" and opens the store page; "3 stars" further down also stores
    // "Never" but opens the feedback screen instead.
    Activity rate = open(RateActivity.class, "5 stars");
    assertEquals("Never", Preferences.getRateAnswer(app));
    assertEquals("market://details?id=com.example.app", shadowOf(rate).getNextStartedActivity().getDataString());
    assertTrue(rate.isFinishing());
    rate = open(RateActivity.class, "Later");
    assertEquals("Later", Preferences.getRateAnswer(app));
    assertTrue(rate.isFinishing());
    // Close keeps the "Later" stored by the previous step and starts no activity.
    rate = open(RateActivity.class, "Close");
    assertEquals("Later", Preferences.getRateAnswer(app));
    assertTrue(rate.isFinishing());
    assertNull(shadowOf(rate).getNextStartedActivity());
    rate = open(RateActivity.class, "Never");
    assertEquals("Never", Preferences.getRateAnswer(app));
    // Set back to "Later" so that the following "3 stars" answer is seen to change the stored
    // value.
    Preferences.setRateAnswer(app, "Later");
    rate = open(RateActivity.class, "3 stars");
    assertEquals("Never", Preferences.getRateAnswer(app));
    assertEquals(FeedbackActivity.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
    // "Never" stops the prompt on the entry count that would ask (25: onCreate 24, onResume 25)
    Preferences.setEntryCount(app, 23);
    // Starting from 23, onCreate and onResume bring the count to 25, the count that would open the
    // rate screen; with "Never" stored, no activity starts within 2000 ms.
    assertNull(Host.nextStarted(Host.start(new Intent(app, HomeActivity.class)), 2000));
  }

  /**
   * Clicks the drawer row at this position and returns the intent it started, or null when the row
   * opens a dialog instead, as row 2 does below.
   */
  private static Intent fromDrawer(HomeActivity home, int entry) {
    ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
    drawer.performItemClick(null, entry, entry);
    return shadowOf(home).getNextStartedActivity();
  }

  @Test
  public void homeOpensPromotionPrivacyStorePageAndShare() throws Exception {
    // a start runs onCreate and onResume, and each counts one entry: 14 asks for a promotion
    Preferences.setEntryCount(app, 12);
    HomeActivity home = (HomeActivity) Host.start(new Intent(app, HomeActivity.class));
    // The promotion is not started at once, so Host.nextStarted waits up to 10000 ms for it.
    Activity promote = Host.start(Host.nextStarted(home, 10000));
    assertTrue(Host.visibleTexts(promote).containsAll(Arrays.asList("Forward your calls",
        "Connect your virtual number to any phone and never miss a call.")));
    ((View) promote.findViewById(R.id.promote_title).getParent()).performClick();
    // The click goes to the parent of the promotion title, and it opens the service's web page.
    assertEquals("https://samplehost.example/", shadowOf(promote).getNextStartedActivity().getDataString());

    Activity privacy = Host.start(fromDrawer(home, 5));
    assertTrue(Host.visibleTexts(privacy).stream().anyMatch(t -> t.startsWith("Privacy\n")));
    // Drawer row 4 opens the developer's store page directly, while row 2 starts nothing and shows
    // the share dialog read next.
    assertEquals("https://play.google.com/store/apps/developer?id=SampleStudio", fromDrawer(home, 4).getDataString());
    assertNull(fromDrawer(home, 2));
    AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
    EditText text = (EditText) share.findViewById(R.id.edtName);
    // The share text is prefilled with the app's store link; the test replaces it and checks that
    // the replacement is what the chooser's inner send intent carries.
    assertTrue(text.getText().toString().contains("https://play.google.com/store/apps/details?id=com.example.callapp"));
    text.setText("Try this app");
    share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Host.nextStarted waits up to 500 ms for the chooser that the positive button starts.
    Intent chooser = Host.nextStarted(home, 500);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Try this app", send.getStringExtra(Intent.EXTRA_TEXT));
  }
}
