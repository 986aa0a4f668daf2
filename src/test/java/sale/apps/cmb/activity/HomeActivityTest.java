/*
 * Tests the launch path and the home screen: the alarm scheduled when the host is prepared, the
 * splash delay, the tabs whose choice is saved in Preferences, the six drawer rows, and the entry
 * count that decides when the rate screen and promotions open. The static helpers name and shown,
 * which turn a started intent into a class name and read the fragment in the content frame, are
 * also used by other tests. Some checks read state kept across tests, such as the image loader
 * singleton or the entry count, so the order of setup steps inside a test matters.
 */
package sale.apps.cmb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import host.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import phone.number.myphonerobot.com.R;
import sale.apps.cmb.activity.fragment.LogsFragment;
import sale.apps.cmb.activity.fragment.MyNumbersFragment;
import sale.apps.cmb.activity.fragment.NewNumberFragment;
import sale.apps.cmb.util.Preferences;
import sale.apps.cmb.util.alarm.AlarmReceiver;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
  private Application app;

  @Before
  public void setUp() throws Exception {
    app = Host.prepare();
  }

  /** The simple name of the activity that the intent starts. */
  static String name(Intent intent) {
    // The greedy pattern removes everything up to the last dot, so
    // "sale.apps.cmb.activity.HomeActivity" becomes "HomeActivity".
    return intent.getComponent().getClassName().replaceFirst(".*\\.", "");
  }

  static Fragment shown(HomeActivity home) {
    // Returns the fragment currently in the content frame, or null if there is none.
    return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  /** Alarm, splash for 2.5 s, then home with its tabs, drawer and image loader. */
  @Test
  public void launchOpensHome() throws Exception {
    ShadowAlarmManager.ScheduledAlarm alarm =
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    // The repeating interval is two hours: 2 × 3600 × 1000 = 7200000 ms.
    assertEquals(2 * 3600 * 1000L, alarm.interval);
    assertEquals(AlarmReceiver.class.getName(),
        shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    CountDownLatch earlier = new CountDownLatch(1); // an earlier test's downloads end first
    // The serial executor runs its tasks one after another, so this countdown fires only after
    // tasks queued before it have finished, with a limit of 30 seconds.
    AsyncTask.SERIAL_EXECUTOR.execute(earlier::countDown);
    assertTrue(earlier.await(30, TimeUnit.SECONDS));
    // Idling the main looper lets callbacks posted by those tasks run before the image loader is
    // reset.
    shadowOf(Looper.getMainLooper()).idle();
    // Destroying a loader that is already initialized makes the isInited check after home starts
    // show that this home screen set it up.
    if (ImageLoader.getInstance().isInited()) {
      ImageLoader.getInstance().destroy(); // set up by an earlier test's home screen
    }

    Activity splash = Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    // At 2400 ms, 100 ms before the 2.5 s splash delay ends, nothing may have started yet;
    // nextStarted then waits up to 200 ms more for home.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
    assertNull(shadowOf(splash).getNextStartedActivity());
    HomeActivity home = (HomeActivity) Host.start(Host.nextStarted(splash, 200));
    assertTrue(splash.isFinishing());
    assertTrue(shown(home) instanceof MyNumbersFragment);
    assertTrue(Host.visibleTexts(home).containsAll(Arrays.asList("My numbers", "Logs", "New number")));
    assertTrue(ImageLoader.getInstance().isInited());

    ListView drawer = (ListView) home.findViewById(R.id.list_slidermenu);
    assertEquals(6, drawer.getAdapter().getCount());
    List<String> opened = new ArrayList<>();
    for (int i = 0; i < 6; i++) {
      drawer.performItemClick(null, i, i);
      Intent next = shadowOf(home).getNextStartedActivity();
      // A null intent means the row opened a dialog; an intent without a component is implicit and
      // is recorded by its action, and any other by its activity name.
      opened.add(next == null ? "dialog" : next.getComponent() == null ? next.getAction() : name(next));
    }
    assertEquals(Arrays.asList("BillingActivity", "FeedbackActivity", "dialog", "RateActivity",
        Intent.ACTION_VIEW, "PrivacyActivity"), opened);
  }

  /** Saved codes 1..3 pick the tab, an unknown code shows My numbers unlit; clicks save the tab. */
  @Test
  public void tabsFollowSavedCodeAndClicks() throws Exception {
    // Each case is the saved tab code, the fragment class expected, and the index of the lit tab,
    // where -1 means none.
    Object[][] cases = {{1, MyNumbersFragment.class, 0}, {2, LogsFragment.class, 1},
        {3, NewNumberFragment.class, 2}, {7, MyNumbersFragment.class, -1}};
    HomeActivity home = null;
    for (Object[] c : cases) {
      Preferences.setSelectedTab(app, (Integer) c[0]);
      home = (HomeActivity) Host.start(new Intent(app, HomeActivity.class));
      assertSame(c[1], shown(home).getClass());
      int[] tabs = {R.id.list_tab_view, R.id.call_tab_view, R.id.message_tab_view};
      for (int i = 0; i < 3; i++) {
        // A tab counts as lit when its background is anything other than a plain ColorDrawable.
        boolean lit = !(home.findViewById(tabs[i]).getBackground() instanceof ColorDrawable);
        assertEquals("code " + c[0] + " tab " + i, i == (Integer) c[2], lit);
      }
    }
    // A tab click saves its code: the third tab saves 3 and the second tab saves 2.
    home.findViewById(R.id.message_tab_view).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(3, Preferences.getSelectedTab(app));
    Fragment tab = shown(home);
    assertTrue(tab instanceof NewNumberFragment);
    home.findViewById(R.id.message_tab_view).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Clicking the tab already shown keeps the same fragment instance instead of replacing it.
    assertSame(tab, shown(home));
    home.findViewById(R.id.call_tab_view).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, Preferences.getSelectedTab(app));
    assertTrue(shown(home) instanceof LogsFragment);
  }

  /** Each entry counts; the rate screen opens at 25/42/68/80, promotions at 14/34/58/120. */
  @Test
  public void entryCountsOpenRateScreenAndPromotions() throws Exception {
    // A controller is used instead of Host.start so that the same activity can be paused and
    // resumed in each round.
    ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
    HomeActivity home = controller.get();
    List<String> seen = new ArrayList<>();
    List<Intent> promotions = new ArrayList<>();
    for (int n = 1; n <= 121; n++) {
      // Setting n − 1 before the resume makes the resume count to exactly n, which is checked at
      // the end of the round.
      Preferences.setEntryCount(app, n - 1);
      controller.pause().resume();
      int count = n;
      boolean promo = n == 14 || n == 34 || n == 58 || n == 120;
      int before = promotions.size();
      // Drains every intent started in this round. On promotion rounds it keeps polling for up to
      // 30000 ms until a new PromoteActivity intent appears, because a promotion can arrive after
      // the resume returns.
      Host.runUntil(() -> {
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
          seen.add(count + " " + name(next));
          if (name(next).equals("PromoteActivity")) {
            promotions.add(next);
          }
        }
        return !promo || promotions.size() > before;
      }, 30000);
      assertEquals(n, Preferences.getEntryCount(app));
    }
    // After the last round, no further intent may be started within 500 ms.
    assertFalse(Host.runUntil(() -> shadowOf(home).getNextStartedActivity() != null, 500));
    assertEquals(Arrays.asList("14 PromoteActivity", "25 RateActivity", "34 PromoteActivity",
        "42 RateActivity", "58 PromoteActivity", "68 RateActivity", "80 RateActivity",
        "120 PromoteActivity"), seen);
    // The first promotion, at count 14, carries the title and image extras.
    Intent promotion = promotions.get(0);
    assertEquals("Forward your calls", promotion.getStringExtra("title"));
    assertEquals("https://samplehost.example/script25/numbers/v1//images/forwarding.png",
        promotion.getStringExtra("image"));
  }
}
