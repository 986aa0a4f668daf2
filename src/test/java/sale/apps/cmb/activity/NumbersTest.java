/*
 * Tests the My numbers and New number tabs, buying and extending numbers with credits, and the
 * number details screen, all against this device user's NumberServiceStub records. It also holds
 * static helpers imported by the other activity tests, for seeding numbers, pressing labelled
 * views, reading dialogs and waiting for lists. The app shows its dialogs and fills its lists from
 * its own tasks, so answer and listed poll through Host.runUntil rather than checking once.
 */
package sale.apps.cmb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import host.Host;

import java.util.Arrays;

import numberservice.NumberServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import phone.number.myphonerobot.com.R;
import sale.apps.cmb.util.Preferences;
import sale.apps.cmb.util.Utils;

/** The My numbers tab, the New number tab and purchase, and number details. */
@RunWith(RobolectricTestRunner.class)
public class NumbersTest {
  private Application app;
  private String user;

  @Before
  public void setUp() throws Exception {
    app = Host.prepare();
    NumberServiceStub.reset();
    // The stub keys users by the hashed device id.
    user = Utils.getHashedDeviceId(app);
  }

  /** Gives the user a number that forwards to real (or to nothing when real is empty). */
  static NumberServiceStub.VirtualNumber own(String user, String number, String real) {
    NumberServiceStub.VirtualNumber n = new NumberServiceStub.VirtualNumber();
    n.number = number;
    n.name = "Office";
    n.forward = real;
    // A number with no real forward also gets an empty forward name.
    n.forwardName = real.isEmpty() ? "" : "Me";
    NumberServiceStub.user(user).numbers.add(n);
    return n;
  }

  /** Clicks the view that shows this label, as a finger would. */
  static void click(Activity activity, String label) {
    // Fails with the label as the message when no view showing it took the click, then idles the
    // main looper so the click's posted work runs before the caller asserts.
    assertTrue(label, click(activity.getWindow().getDecorView(), label));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static boolean click(View view, String label) {
    // Any TextView matches, buttons included, since Button extends TextView; contentEquals
    // compares the shown CharSequence directly. The result is performClick's return value, which
    // is true only when a click listener ran.
    if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
      return view.performClick();
    }
    // The loop condition also guards views that are not groups, and the walk stops at the first
    // child that took the click, unlike FeedbackRateTest.click, which clicks every match.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      if (click(((ViewGroup) view).getChildAt(i), label)) {
        return true;
      }
    }
    return false;
  }

  static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  static String text(Activity activity, int id) {
    return text(activity.getWindow().getDecorView(), id);
  }

  static String dialog() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Returns null when no dialog has been shown; String.valueOf turns a null message into the
    // text "null".
    return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
  }

  /** Waits for the app's tasks to show this message, then presses the dialog's button. */
  static void answer(String message, int button) {
    // Polls for up to 20000 ms; on timeout the failure message is the dialog text actually shown.
    assertTrue(dialog(), Host.runUntil(() -> message.equals(dialog()), 20000));
    // Idling after the press lets what the button posts, such as the next dialog or activity, be
    // ready for the caller.
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  static Intent next(Activity activity, Class<?> expected) {
    // Each call consumes one started intent, so two calls in a row check two different starts.
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(expected.getName(), next.getComponent().getClassName());
    return next;
  }

  static ListView listed(Activity activity, int id, int count) {
    ListView list = (ListView) activity.findViewById(id);
    // Waits until the adapter is set and holds exactly count rows, so a list that fills in steps
    // is not read early.
    assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count, 20000));
    return list;
  }

  @Test
  public void myNumbersOpenDetailsCallAndText() throws Exception {
    own(user, "+12125550105", "+12125557777");
    HomeActivity home = (HomeActivity) Host.start(new Intent(app, HomeActivity.class));
    ListView list = listed(home, R.id.toplist_view, 1);
    View row = list.getAdapter().getView(0, null, list);
    assertEquals(Arrays.asList("+12125550105", "Office"), Arrays.asList(text(row, R.id.number), text(row, R.id.description)));
    list.performItemClick(row, 0, 0);
    Intent details = next(home, NumberDetails.class);
    assertEquals("+12125550105", details.getStringExtra("number"));
    assertEquals("+12125557777", details.getStringExtra("forward"));
    assertEquals("Me", details.getStringExtra("forwardname"));
    // The call and SMS buttons inside the row start activities directly, without opening the
    // details screen.
    row.findViewById(R.id.numcall).performClick();
    Intent call = next(home, OutCallActivity.class);
    assertEquals("+12125550105", call.getStringExtra("virtual"));
    assertEquals("+12125557777", call.getStringExtra("real"));
    row.findViewById(R.id.numsms).performClick();
    assertEquals("+12125550105", next(home, ActivityOutText.class).getStringExtra("virtual"));
  }

  @Test
  public void newNumberTabSearchesAndPurchases() throws Exception {
    Preferences.setSelectedTab(app, 3);
    HomeActivity home = (HomeActivity) Host.start(new Intent(app, HomeActivity.class));
    // Tab code 3 lists four countries; the first row is the United States, and its code "US" goes
    // to the search.
    ListView countries = listed(home, R.id.toplist_view, 4);
    View row = countries.getAdapter().getView(0, null, countries);
    assertEquals("United States", text(row, R.id.number));
    countries.performItemClick(row, 0, 0);
    Intent search = next(home, SearchNumberActivity.class);
    assertEquals("US", search.getStringExtra("code"));

    Activity numbers = Host.start(search);
    // The stub answers a US search with ten numbers, the first being +12125550100.
    ListView list = listed(numbers, R.id.search_number_list, 10);
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    Intent buy = next(numbers, PurchaseNumber.class);
    assertEquals("+12125550100", buy.getStringExtra("virtual"));
    assertEquals("Voice, SMS", buy.getStringExtra("ability"));

    Activity purchase = Host.start(buy);
    ((RadioButton) purchase.findViewById(R.id.plan_1month)).setChecked(true);
    ((TextView) purchase.findViewById(R.id.friendlyName)).setText("Office");
    click(purchase, "Purchase");
    answer("Your phone number was purchased. Now you need to configure call forwarding.", DialogInterface.BUTTON_POSITIVE);
    assertEquals("+12125550100", next(purchase, ConfigureForwardingActivity.class).getStringExtra("virtual"));
    // After the one-month purchase the user has 50 credits, and the stub's first number carries
    // the friendly name that was typed.
    assertEquals(50, NumberServiceStub.credits(user));
    assertEquals("Office", NumberServiceStub.user(user).numbers.get(0).name);
  }

  @Test
  public void numberDetailsStopExtendAndActions() throws Exception {
    NumberServiceStub.VirtualNumber n = own(user, "+12125550105", "+12125557777");
    // Kept so that the extension below can be checked as an exact 30-day shift.
    long expires = n.expires;
    Activity details = Host.start(new Intent(app, NumberDetails.class).putExtra("number", n.number)
        .putExtra("name", "Office").putExtra("expire", "2030-01-01").putExtra("forward", n.forward)
        .putExtra("forwardname", "Me"));
    assertEquals("+12125557777 Me", text(details, R.id.forwardValue));
    click(details, "Configure forwarding");
    Intent configure = next(details, ConfigureForwardingActivity.class);
    assertEquals(Arrays.asList("+12125550105", "+12125557777", "Me"), Arrays.asList(configure.getStringExtra("virtual"),
        configure.getStringExtra("real"), configure.getStringExtra("forwardname")));
    click(details, "Call");
    assertEquals("+12125557777", next(details, OutCallActivity.class).getStringExtra("real"));
    click(details, "SMS");
    assertEquals("+12125550105", next(details, ActivityOutText.class).getStringExtra("virtual"));
    // Delete only shows its confirmation; no button is pressed, so the number stays.
    click(details, "Delete");
    assertEquals("You will not be able to use this number after deletition, are you sure?", dialog());

    click(details, "Stop forwarding");
    // The first answer confirms and the second dismisses the result, after which both the screen
    // and the stub show the forwarding removed.
    answer("You will not be able to receive calls if you stop the call forwarding, are you sure?", DialogInterface.BUTTON_POSITIVE);
    answer("Call forwarding of +12125550105 was stopped.", DialogInterface.BUTTON_NEUTRAL);
    assertEquals("not configured", text(details, R.id.forwardValue));
    assertEquals("", n.forward);
    // A second stop is refused on the screen itself because nothing is forwarded any more.
    click(details, "Stop forwarding");
    assertEquals("Call forwarding is not configured for this number.", dialog());

    click(details, "Extend");
    Activity extend = Host.start(next(details, ExtendActivity.class));
    assertEquals("+12125550105", text(extend, R.id.virtual));
    ((RadioButton) extend.findViewById(R.id.plan_1month)).setChecked(true);
    click(extend, "Extend");
    answer("Your phone number was extended. You will be redirected to the home page now.", DialogInterface.BUTTON_POSITIVE);
    next(extend, HomeActivity.class);
    // One month adds 30 × 24 × 3600 × 1000 = 2592000000 ms. The multiplication runs left to right,
    // so 2592000 is still an int when the 1000L factor makes the product a long, and the result
    // stays above the int limit without overflowing.
    assertEquals(expires + 30 * 24 * 3600 * 1000L, n.expires);
    assertEquals(50, NumberServiceStub.credits(user));
  }

  @Test
  public void purchaseAndExtensionRefusedWithoutCredits() throws Exception {
    // With a balance of 10 and a price of 50, both the purchase and the extension are refused with
    // the same text.
    NumberServiceStub.setCredits(user, 10);
    String refusal = "Not enough credits: this costs 50 credits and your balance is 10 credits. Please, buy credits first.";
    Activity purchase = Host.start(new Intent(app, PurchaseNumber.class).putExtra("virtual", "+442079460015")
        .putExtra("ability", "Voice Only - NO SMS"));
    // The "Voice Only - NO SMS" ability is shown as a message that SMS is not available.
    assertEquals("Cannot send and receive SMS( only Voice ).", text(purchase, R.id.message));
    ((RadioButton) purchase.findViewById(R.id.plan_1month)).setChecked(true);
    click(purchase, "Purchase");
    answer(refusal, DialogInterface.BUTTON_NEUTRAL);
    // The refused purchase adds no number; further down, the refused extension leaves both the
    // expiry and the credits unchanged.
    assertTrue(NumberServiceStub.user(user).numbers.isEmpty());

    NumberServiceStub.VirtualNumber n = own(user, "+12125550105", "");
    long expires = n.expires;
    Activity extend = Host.start(new Intent(app, ExtendActivity.class).putExtra("virtual", n.number));
    ((RadioButton) extend.findViewById(R.id.plan_1month)).setChecked(true);
    click(extend, "Extend");
    answer(refusal, DialogInterface.BUTTON_NEUTRAL);
    assertEquals(expires, n.expires);
    assertEquals(10, NumberServiceStub.credits(user));
  }

  @Test
  public void purchaseFailureIsTold() throws Exception {
    Activity purchase = Host.start(new Intent(app, PurchaseNumber.class).putExtra("virtual", "+12125550100")
        .putExtra("ability", "Voice, SMS"));
    ((RadioButton) purchase.findViewById(R.id.plan_1month)).setChecked(true);
    // The stub's down flag is set only around this one purchase and cleared again after the
    // failure dialog is answered.
    NumberServiceStub.down = true;
    click(purchase, "Purchase");
    answer("We cannot execute your request. Please, try again or contact support.", DialogInterface.BUTTON_NEUTRAL);
    NumberServiceStub.down = false;
  }
}
