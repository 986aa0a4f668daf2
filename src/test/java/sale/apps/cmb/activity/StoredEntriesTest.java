/*
 * Robolectric tests of the stored-entries screens. One provider class is registered under the call
 * log, contacts and SMS authorities, so each device list returns two rows. The tests cover ticking
 * rows and saving them into the app's message store, then finding them by date in the search
 * screen. They open a stored call from `CallFragment` into a detail screen that deletes it, check
 * the date and time shown for a stored row, pre-fill the lookup fragment, and narrow the number
 * search by digits. Stored calls are read back through `MessageDao` by type "call". The default
 * time zone is saved when each test instance is built and restored after each test.
 */
package sale.apps.cmb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import numberservice.NumberServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.activity.fragment.Callback;
import sale.apps.cmb.activity.fragment.CallFragment;
import sale.apps.cmb.activity.fragment.LookupFragment;
import sale.apps.cmb.database.MessageDao;
import sale.apps.cmb.model.UserProfile;
import sale.apps.cmb.util.AlarmAndPushTest;
import sale.apps.cmb.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class StoredEntriesTest {
  /**
   * Captured when JUnit creates the instance for a test method, before that test can change the
   * default.
   */
  private final TimeZone zone = TimeZone.getDefault();
  private Application app;

  /**
   * The phone's call log, contacts and SMS inbox: two rows each (number, then name), the numbers
   * told apart by the length of the list's authority.
   */
  public static class DeviceLists extends ContentProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(projection);
      String a = uri.getAuthority();
      // The number embeds the authority's length, so each list gives different numbers: "call_log"
      // (8) gives "+12015558001" and "com.android.contacts" (20) gives "+120155520001".
      // `Arrays.copyOf` pads with nulls or cuts the row to the projection's length, so `addRow`
      // accepts any column count.
      cursor.addRow(Arrays.copyOf(new Object[] {"+1201555" + a.length() + "001", "Ann"}, projection.length));
      cursor.addRow(Arrays.copyOf(new Object[] {"+1201555" + a.length() + "002", "Bob"}, projection.length));
      return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  /** A host for LookupFragment, which asks its activity to be a Callback. */
  public static class LookupHost extends FragmentActivity implements Callback {}

  @Before
  public void setUp() throws Exception {
    app = Host.prepare();
    NumberServiceStub.reset();
    for (String authority : new String[] {"call_log", "com.android.contacts", "sms"}) {
      Robolectric.setupContentProvider(DeviceLists.class, authority);
    }
  }

  @After
  public void tearDown() {
    TimeZone.setDefault(zone);
  }

  private static ListView list(Activity activity, int id) {
    return (ListView) activity.findViewById(id);
  }

  /**
   * Passes a freshly built row view as the clicked view, along with the position as both position
   * and id.
   */
  private static void tap(ListView list, int position) {
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
  }

  /**
   * `getMessagesByType` may return null, which is treated as no rows. Each row's user id holds the
   * stored number.
   */
  private List<String> stored() {
    List<String> numbers = new ArrayList<String>();
    List<?> rows = MessageDao.getMessagesByType(app, "call");
    for (Object row : rows == null ? new ArrayList<Object>() : rows) {
      numbers.add(((UserProfile) row).getUserId());
    }
    return numbers;
  }

  /**
   * The activity is fully set up before the fragment is added to its content view. `commitNow`
   * makes the fragment's views exist when this returns.
   */
  private static <T extends FragmentActivity> T host(Class<T> type, Fragment fragment) {
    T activity = Robolectric.buildActivity(type).setup().get();
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    return activity;
  }

  @Test
  public void checkedDeviceEntriesAreSavedAndSearchFindsThem() throws Exception {
    Class<?>[] screens = {CallLogsActivity.class, ContactLogsActivity.class, MessageLogsActivity.class};
    for (Class<?> screen : screens) {
      Activity activity = Host.start(new Intent(app, screen));
      ListView list = list(activity, R.id.logs_list);
      assertTrue(screen.getName(), Host.runUntil(() -> list.getAdapter().getCount() == 2, 3000));
      tap(list, 1);
      // Tapping row 0 twice unticks it again, so only row 1 is saved.
      tap(list, 0);
      tap(list, 0);
      ((ViewGroup) list.getParent()).getChildAt(1).performClick();
      // Saving must finish the screen with `RESULT_OK`.
      assertTrue(Host.runUntil(activity::isFinishing, 3000));
      assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
    // call_log (8), com.android.contacts (20), sms (3): the second row of each
    assertEquals("[+12015558002, +120155520002, +12015553002]", stored().toString());

    // All three screens stored their entries as type "call", so searching calls for today's date
    // finds all three.
    SearchActivity search = (SearchActivity) Host.start(new Intent(app, SearchActivity.class));
    ((EditText) search.findViewById(R.id.search_text)).setText(Utils.getCurrentDate());
    ((CheckBox) search.findViewById(R.id.search_calls)).setChecked(true);
    search.search(null);
    assertTrue(Host.runUntil(() -> list(search, R.id.search_list).getAdapter().getCount() == 3, 3000));
  }

  @Test
  public void storedCallsListOpensDetailThatDeletes() throws Exception {
    Activity calls = Host.start(new Intent(app, CallLogsActivity.class));
    assertTrue(Host.runUntil(() -> list(calls, R.id.logs_list).getAdapter().getCount() == 2, 3000));
    tap(list(calls, R.id.logs_list), 0);
    // Sets the clock before saving, so the stored time shows as 15:30 in the detail screen below.
    AlarmAndPushTest.clockAt(15);
    ((CallLogsActivity) calls).save(null);
    assertTrue(Host.runUntil(calls::isFinishing, 3000));

    FragmentActivity home = host(FragmentActivity.class, new CallFragment());
    ListView list = list(home, R.id.call_list_view);
    assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 3000));
    tap(list, 0);
    // Tapping a stored call opens the detail screen for a result, which the home screen uses to
    // reload.
    ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
    MessageDetailActivity detail = (MessageDetailActivity) Host.start(asked.intent);
    assertTrue(Host.visibleTexts(detail).contains("+12015558001"));
    assertTrue(((TextView) detail.findViewById(R.id.detail_date)).getText().toString().contains(" 15:30:"));
    // A call has no message, so the message view is hidden.
    assertEquals(View.GONE, detail.findViewById(R.id.detail_message).getVisibility());
    detail.delete(null);
    assertTrue(Host.runUntil(detail::isFinishing, 3000));
    assertEquals("[]", stored().toString());
    // Handing the detail's `RESULT_OK` back makes the list reload and show its empty-list text now
    // that the only call is gone.
    shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);
    assertTrue(Host.runUntil(() -> home.findViewById(R.id.no_contents_textview).isShown(), 3000));
  }

  @Test
  public void storedCallWithShortMonthNameIsListed() throws Exception {
    // A stored call keeps the number as its user id, the date as its display name, the time as its
    // avatar URL and the type as its email.
    UserProfile row = new UserProfile();
    row.setUserId("+12015558001");
    row.setDisplayName("05-3\u6708-2026");
    row.setAvatarUrl("15:30:00");
    row.setEmail("call");
    MessageDao.saveMessage(app, row);
    FragmentActivity home = host(FragmentActivity.class, new CallFragment());
    // The dashes in the stored date become spaces, and the seconds are dropped from the time
    // shown.
    assertTrue(Host.runUntil(() -> Host.visibleTexts(home).contains("05 3\u6708 2026 15:30"), 3000));
  }

  @Test
  public void lookupIsPrefilledAndDigitsNarrowTheNumberSearch() throws Exception {
    LookupFragment lookup = new LookupFragment();
    Bundle args = new Bundle();
    args.putString("number", "(201) 555-0123");
    lookup.setArguments(args);
    LookupHost host = host(LookupHost.class, lookup);
    String shown = ((EditText) host.findViewById(R.id.lookupnumber)).getText().toString();
    // Dashes are removed before comparing, so the check holds whether or not the field formats the
    // number with them.
    assertEquals("+12015550123", shown.replace("-", ""));

    Activity search = Host.start(new Intent(app, SearchNumberActivity.class)
        .putExtra("country", "United States").putExtra("code", "US"));
    ListView numbers = list(search, R.id.search_number_list);
    // The search first lists ten numbers for the country. Searching for the digit 7 leaves only
    // the one number that matches.
    assertTrue(Host.runUntil(() -> numbers.getAdapter() != null && numbers.getAdapter().getCount() == 10, 5000));
    ((EditText) search.findViewById(R.id.search_digits)).setText("7");
    search.findViewById(R.id.search_digits_button).performClick();
    assertTrue(Host.runUntil(() -> numbers.getAdapter().getCount() == 1, 5000));
    assertEquals("+12125550107", numbers.getAdapter().getItem(0));
  }
}
