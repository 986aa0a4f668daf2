/*
 * Robolectric tests of the outgoing call and SMS screens, of the call chooser that feeds numbers
 * back into them, and of phone number normalising. Each test gets a fresh `NumberServiceStub` with
 * one virtual number registered for the hashed device id. Screens are started with intent extras
 * and driven through their click handlers with a null view. Results are read back from text
 * fields, the latest dialog or toast, the next started intent, and the stub's credits and log. The
 * static `ForwardingState` fields carry a saved form from one screen to the next, so they are
 * cleared before and after every test to keep tests independent of run order.
 */
package sale.apps.cmb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import host.Host;
import numberservice.NumberServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.InAppBillingCodeFiles.ForwardingState;
import sale.apps.cmb.util.Utils;

/** Outgoing call and text, and the call chooser; number normalising, saved forms. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingTest {

  /**
   * The virtual number registered in `setUp`; screens given it as the "virtual" extra, or
   * restoring it from a saved form, show it in their forwardname or real field.
   */
  static final String VIRTUAL = "+12125550103";
  private Application app;
  /**
   * Hashed device id, used as the key into `NumberServiceStub.user` for credits and the event log.
   */
  private String user;

  /** The phone's call log: two calls, the newest first. */
  public static class CallLogProvider extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    /**
     * Ignores the uri, selection and sort order and always returns the same two rows.
     * `MatrixCursor.addRow` throws when the row length differs from the column count, so callers
     * must ask for exactly two columns, number first and name second.
     */
    @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
      MatrixCursor cursor = new MatrixCursor(projection);
      cursor.addRow(new Object[] {"(201) 555-0123", "Alice"});
      cursor.addRow(new Object[] {"+44 20 7946 0018", "Bob"});
      return cursor;
    }
    /**
     * Write operations do nothing; only queries matter to these tests.
     */
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Before
  public void setUp() throws Exception {
    app = Host.prepare();
    // The stub is reset before the user record is touched, so the number added below is the only
    // one and the balance starts fresh.
    NumberServiceStub.reset();
    // Needs the prepared application, so it must follow `Host.prepare`.
    user = Utils.getHashedDeviceId(app);
    NumberServiceStub.VirtualNumber number = new NumberServiceStub.VirtualNumber();
    number.number = VIRTUAL;
    NumberServiceStub.user(user).numbers.add(number);
    // Called here as well as after each test, so a test never sees a form saved earlier, whatever
    // the run order.
    clearForms();
  }

  /** No form saved: the app's process starts without one. */
  @After
  public void clearForms() {
    ForwardingState.virtualNumber = ForwardingState.realNumber = ForwardingState.targetNumber = null;
    ForwardingState.forwardName = ForwardingState.message = null;
    // -1 means no radio button is chosen; `formsGetBackWhatTheySavedBeforeTheChooser` relies on
    // this value restoring no choice.
    ForwardingState.radioIndex = -1;
  }

  /**
   * Works for `EditText` fields too, since `EditText` extends `TextView`.
   */
  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /** The message of the dialog that the screen shows once its request is answered. */
  static String dialog(String start) {
    // A one-element array because the lambda may only capture effectively final locals; it lets
    // the lambda keep the last message it saw.
    String[] message = {""};
    // Polls until the newest alert dialog's message starts with the prefix. The message is only
    // recorded while a dialog exists, so a stale dialog with another text keeps the loop waiting.
    Host.runUntil(() -> {
      AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
      return d != null && (message[0] = String.valueOf(shadowOf(d).getMessage())).startsWith(start);
    }, 10000);
    // On timeout this returns the last message seen, or "" if no dialog appeared, so the caller's
    // `assertEquals` fails showing what was actually displayed.
    return message[0];
  }

  @Test
  public void callAndTextArePricedAndSent() throws Exception {
    // Target and real number arrive in national formats and are normalised when the screen starts:
    // "(201) 555-0123" becomes "+12015550123" and "415.555.0100" becomes "+14155550100".
    OutCallActivity call = (OutCallActivity) Host.start(new Intent(app, OutCallActivity.class)
        .putExtra("virtual", VIRTUAL).putExtra("target", "(201) 555-0123").putExtra("real", "415.555.0100"));
    assertEquals("+12015550123", text(call, R.id.verifycode));
    assertEquals("+14155550100", text(call, R.id.real));
    // Pricing only reports the cost and the balance of 100; the later `voipcall` is what charges,
    // leaving 100 - 5 = 95.
    call.price(null);
    assertEquals("A call to +12015550123 costs 5 credits per minute. Your balance is 100 credits.",
        dialog("A call"));
    call.voipcall(null);
    assertEquals("Your call to +12015550123 is being connected: we are calling you at +14155550100 now."
        + " 5 credits per minute were charged. Your balance is 95 credits.", dialog("Your call"));

    // The stub keeps its state across screens within a test, so the SMS screen sees the 95 left
    // after the call, and 95 - 2 = 93 after sending.
    ActivityOutText sms = (ActivityOutText) Host.start(new Intent(app, ActivityOutText.class)
        .putExtra("virtual", VIRTUAL).putExtra("target", "201-555-0123").putExtra("message", ""));
    assertEquals("+12015550123", text(sms, R.id.verifycode));
    ((EditText) sms.findViewById(R.id.forwardname)).setText("Hello");
    sms.price(null);
    assertEquals("An SMS to +12015550123 costs 2 credits. Your balance is 95 credits.", dialog("An SMS"));
    sms.sendsms(null);
    assertEquals("Your message was sent to +12015550123. 2 credits were charged. Your balance is 93 credits.",
        dialog("Your message"));
    // The SMS is the second event in the user's log, so one event is logged before it in this
    // test.
    NumberServiceStub.Event sent = NumberServiceStub.user(user).log.get(1);
    assertEquals("sms +12015550123 Hello", sent.scenario + " " + sent.target + " " + sent.text);
  }

  @Test
  public void myNumbersRowCallOpensAnEmptyTargetAfterAnEarlierPick() throws Exception {
    ActivityOutText sms = (ActivityOutText) Host.start(new Intent(app, ActivityOutText.class)
        .putExtra("virtual", VIRTUAL).putExtra("target", "+44 20 7946 0018").putExtra("message", ""));
    // Picking a target saves the form, including the +44 target, before the home screen is opened.
    sms.onpickTarget(null);
    HomeActivity home = (HomeActivity) Host.start(new Intent(app, HomeActivity.class));
    ListView list = NumbersTest.listed(home, R.id.toplist_view, 1);
    list.getAdapter().getView(0, null, list).findViewById(R.id.numcall).performClick();
    Activity call = Host.start(NumbersTest.next(home, OutCallActivity.class));
    // A call started from a row of the numbers list begins with an empty target, so the target
    // saved by the earlier pick is not restored here.
    assertEquals("", text(call, R.id.verifycode));
    assertEquals(VIRTUAL, text(call, R.id.forwardname));
  }

  @Test
  public void numbersNotInInternationalFormAreRefusedUncharged() throws Exception {
    OutCallActivity call = (OutCallActivity) Host.start(new Intent(app, OutCallActivity.class)
        .putExtra("virtual", VIRTUAL).putExtra("target", "").putExtra("real", "+1 415 555 0100"));
    ((EditText) call.findViewById(R.id.verifycode)).setText("(646) 555-0188");
    // Typed text is not normalised the way start extras are, so a national number typed into the
    // field is refused.
    call.voipcall(null);
    assertEquals("Please, enter a valid phone number.", dialog("Please, enter a valid"));
    ((EditText) call.findViewById(R.id.verifycode)).setText("+1 646 555 0188");
    ((EditText) call.findViewById(R.id.real)).setText("415 555 0100");
    call.voipcall(null);
    // The target is now international, and the real number is checked next; its national form is
    // refused as well.
    assertEquals("Please, enter your real phone number.", dialog("Please, enter your real"));

    ActivityOutText sms = (ActivityOutText) Host.start(new Intent(app, ActivityOutText.class)
        .putExtra("virtual", VIRTUAL).putExtra("target", "").putExtra("message", ""));
    ((EditText) sms.findViewById(R.id.verifycode)).setText("+16465550188,6465550188");
    ((EditText) sms.findViewById(R.id.forwardname)).setText("Hello");
    sms.sendsms(null);
    assertEquals("Please, enter a valid phone number.", dialog("Please, enter a valid"));
    // Refusals happen before any service request: the balance stays at the initial 100 and nothing
    // is logged.
    assertEquals(100, NumberServiceStub.user(user).credits);
    assertTrue(NumberServiceStub.user(user).log.isEmpty());
  }

  /** Opens the chooser with the intent, picks the call log row and returns what it started. */
  static Intent pick(Intent ask, int row) throws Exception {
    CallChooserActivity chooser = (CallChooserActivity) Host.start(ask);
    ListView list = (ListView) chooser.findViewById(R.id.chooser_list);
    assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 2, 5000));
    assertEquals("Alice: (201) 555-0123", ((TextView) list.getAdapter().getView(0, null, list)
        .findViewById(R.id.number_textviewChooser)).getText().toString());
    list.performItemClick(null, row, row);
    assertTrue(chooser.isFinishing());
    return shadowOf(chooser).getNextStartedActivity();
  }

  @Test
  public void pickedNumberGoesBackToTheScreenThatAsked() throws Exception {
    // Registered under the call log authority so the chooser's query reaches `CallLogProvider`; it
    // stays registered for the route loop below.
    Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    OutCallActivity call = (OutCallActivity) Host.start(new Intent(app, OutCallActivity.class)
        .putExtra("virtual", VIRTUAL).putExtra("real", "4155550100"));
    call.onpickTarget(null);
    // The returning intent carries only the picked number. The virtual and real numbers shown next
    // come from the form saved by `onpickTarget`, and the real number "4155550100" is normalised
    // to "+14155550100".
    call = (OutCallActivity) Host.start(pick(shadowOf(call).getNextStartedActivity(), 0));
    assertEquals("+12015550123", text(call, R.id.verifycode));
    assertEquals(VIRTUAL, text(call, R.id.forwardname));
    assertEquals("+14155550100", text(call, R.id.real));

    // Each row holds the usecase extra, the screen extra, the activity the chooser must start, and
    // the extra that must carry the number. For example, usecase "reportspam" with no screen leads
    // to `ReportActivity` with "number", and a chooser with neither extra leads to
    // `LookupActivity` with "query".
    Object[][] routes = {
        {"real", "outcall", OutCallActivity.class, "real"},
        {"target", "outsms", ActivityOutText.class, "target"},
        {"real", "configure", ConfigureForwardingActivity.class, "real"},
        {"reportspam", null, ReportActivity.class, "number"},
        {null, null, LookupActivity.class, "query"}};
    for (Object[] route : routes) {
      Intent back = pick(new Intent(app, CallChooserActivity.class)
          .putExtra("usecase", (String) route[0]).putExtra("screen", (String) route[1]), 1);
      assertEquals(((Class<?>) route[2]).getName(), back.getComponent().getClassName());
      // Row 1 is passed on exactly as the call log holds it, spaces included, with no normalising.
      assertEquals("+44 20 7946 0018", back.getStringExtra((String) route[3]));
    }
  }

  @Test
  public void formsGetBackWhatTheySavedBeforeTheChooser() throws Exception {
    // Index 1 corresponds to the call method, as the next assertion shows.
    ForwardingState.radioIndex = 1; // an earlier form chose the call
    ConfigureForwardingActivity form = (ConfigureForwardingActivity) Host.start(
        new Intent(app, ConfigureForwardingActivity.class).putExtra("virtual", VIRTUAL));
    RadioGroup methods = (RadioGroup) form.findViewById(R.id.radioGroup);
    assertEquals(R.id.method_call, methods.getCheckedRadioButtonId());
    // saved with nothing checked (-1): the next form restores no choice, but the virtual number
    methods.clearCheck();
    // Saves the form with no method checked, so `radioIndex` becomes -1.
    form.onpickReal(null);
    form = (ConfigureForwardingActivity) Host.start(
        new Intent(app, ConfigureForwardingActivity.class).putExtra("real", "(415) 555-0100"));
    // The new form is started with only a real number and restores the unchecked state.
    assertEquals(-1, ((RadioGroup) form.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
    ForwardingState.virtualNumber = null;
    // The second form's intent had no virtual number. Saving it again still stores `VIRTUAL`, so
    // the form restored that number from the earlier save.
    form.onpickReal(null);
    assertEquals(VIRTUAL, ForwardingState.virtualNumber);

    ActivityOutText sms = (ActivityOutText) Host.start(new Intent(app, ActivityOutText.class)
        .putExtra("virtual", VIRTUAL).putExtra("message", ""));
    ((EditText) sms.findViewById(R.id.forwardname)).setText("See you");
    sms.onpickTarget(null);
    // Only a national target comes back from the chooser; it is normalised with the default
    // country to "+12015550123". The real field on this screen shows the virtual number, and the
    // message typed before the pick is restored.
    sms = (ActivityOutText) Host.start(new Intent(app, ActivityOutText.class).putExtra("target", "2015550123"));
    assertEquals("+12015550123", text(sms, R.id.verifycode));
    assertEquals(VIRTUAL, text(sms, R.id.real));
    assertEquals("See you", text(sms, R.id.forwardname));
  }

  @Test
  public void numbersAreNormalisedAgainstTheSimCountry() throws Exception {
    // Keeps only digits, '+' and '.': spaces, parentheses, the dash and the slash are dropped from
    // "+1 (201) 555-0123/4.5", giving "+120155501234.5".
    assertEquals("+120155501234.5", Utils.normalizePhoneNumber("+1 (201) 555-0123/4.5"));
    TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    // With a British SIM, the national "020 7946 0018" loses its leading 0 and gains +44, while
    // the already international real number is left in its +1 form.
    shadowOf(phone).setSimCountryIso("gb");
    Activity call = Host.start(new Intent(app, OutCallActivity.class)
        .putExtra("target", "020 7946 0018").putExtra("real", "+1 415 555 0100"));
    assertEquals("+442079460018", text(call, R.id.verifycode));
    assertEquals("+14155550100", text(call, R.id.real));

    // Text with no number leaves the target empty and shows a toast instead.
    call = Host.start(new Intent(app, OutCallActivity.class).putExtra("target", "call me"));
    assertEquals("", text(call, R.id.verifycode));
    assertEquals("The target phone number is not valid.", ShadowToast.getTextOfLatestToast());

    // no SIM and no network country: a national number cannot be read, an international one can
    shadowOf(phone).setSimCountryIso("");
    shadowOf(phone).setNetworkCountryIso("");
    // Clears the earlier toast so the next assertion can only pass on a new one.
    ShadowToast.reset();
    Activity sms = Host.start(new Intent(app, ActivityOutText.class).putExtra("target", "2015550123"));
    assertEquals("", text(sms, R.id.verifycode));
    assertEquals("The target phone number is not valid.", ShadowToast.getTextOfLatestToast());
    sms = Host.start(new Intent(app, ActivityOutText.class).putExtra("target", "+1 201 555 0123"));
    assertEquals("+12015550123", text(sms, R.id.verifycode));
    // With both the SIM and the network country empty, no country code is found.
    assertNull(Utils.getCountryCode(app));
  }
}
