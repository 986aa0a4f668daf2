/*
 * Tests the alarm path that turns the number service's per-number flags into notifications, and
 * logging in the two push services. One test fires the app's scheduled alarm against service state
 * keyed by this device's hashed id. Another feeds handleNotifications hand-built replies to check
 * flag priority, the daytime window and what a malformed entry does. clockAt moves the default
 * time zone so that local time falls at a chosen hour, and tearDown restores the zone saved when
 * the test instance was made.
 */
package sale.apps.cmb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import host.Host;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

import numberservice.NumberServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import sale.apps.cmb.util.alarm.AlarmReceiver;

@RunWith(RobolectricTestRunner.class)
public class AlarmAndPushTest {
  private static final long HOUR = 3600000L, DAY = 24 * HOUR;
  private final TimeZone zone = TimeZone.getDefault();
  private Application app;
  private NotificationManager notifications;

  @Before
  public void setUp() throws Exception {
    app = Host.prepare();
    NumberServiceStub.reset();
    notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  @After
  public void tearDown() {
    TimeZone.setDefault(zone);
  }

  /** Puts the phone's local time at half past the given hour. */
  public static void clockAt(int hour) {
    // The offset is the target time of day minus now, reduced into [0, DAY). Example: now at 20:00
    // UTC and hour 12 give 12.5h − 20h = −7.5h, then +DAY and mod DAY give 16.5h.
    long offset = ((hour * HOUR + HOUR / 2 - Instant.now().toEpochMilli()) % DAY + DAY) % DAY;
    // Offsets of 12h or more are shifted down by a day (16.5h becomes −7.5h), keeping the zone
    // within ±12h and the cast to int in range. Half past leaves 30 minutes before the hour
    // changes.
    TimeZone.setDefault(new SimpleTimeZone((int) (offset >= DAY / 2 ? offset - DAY : offset), "test"));
  }

  /**
   * A sorted set of titles ignores the posting order; the counts are checked separately.
   */
  private TreeSet<String> titles() {
    TreeSet<String> titles = new TreeSet<String>();
    for (Notification n : shadowOf(notifications).getAllNotifications()) {
      titles.add(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
    return titles;
  }

  @Test
  public void alarmShowsOneNotificationPerFlaggedNumber() {
    String user = Utils.getHashedDeviceId(app);
    NumberServiceStub.User u = NumberServiceStub.user(user);
    // This adds +12125550101, expiring in one day, and +12125550100, expiring in 30. Only the
    // first falls inside the service's three-day expiry flag.
    for (long days : new long[] {1, 30}) {
      NumberServiceStub.VirtualNumber n = new NumberServiceStub.VirtualNumber();
      n.number = "+1212555010" + days % 10;
      n.expires = Instant.now().toEpochMilli() + days * DAY;
      u.numbers.add(n);
    }
    NumberServiceStub.setCredits(user, 5);
    clockAt(12);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    // Fires the next alarm the app has already scheduled; with none scheduled, this step fails.
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    // Each number's entry yields one notification with its highest flag: expiry for the first, and
    // low credits (at 5 credits) for the second.
    assertTrue(Host.runUntil(() -> shadowOf(notifications).size() == 2, 5000));
    assertEquals(new TreeSet<String>(Arrays.asList("Low Credits", "Number Expiration")), titles());
  }

  /**
   * Keys come in priority order, each getting one character of flags. A shorter string drops the
   * trailing keys: "0100" has no n_missnocr.
   */
  private static String entry(String flags) {
    String[] keys = {"number_expire", "credits_low", "n_badfwrd", "n_delnocr", "n_missnocr"};
    List<String> fields = new ArrayList<String>();
    for (int i = 0; i < keys.length && i < flags.length(); i++) {
      fields.add("\"" + keys[i] + "\":\"" + flags.charAt(i) + "\"");
    }
    return "{" + String.join(",", fields) + "}";
  }

  private static String reply(String... entries) {
    List<String> items = new ArrayList<String>();
    for (String e : entries) {
      items.add(entry(e));
    }
    return "{\"result\":[" + String.join(",", items) + "]}";
  }

  @Test
  public void flagsTakeFirstInPriorityOnlyInDaytimeAndBadEntryStopsTheRest() throws Exception {
    AlarmReceiver receiver = new AlarmReceiver();
    // handleNotifications reads its context from a private field, so the test sets that field by
    // reflection.
    Field context = AlarmReceiver.class.getDeclaredField("context");
    context.setAccessible(true);
    context.set(receiver, app);
    // Each entry's first "1" sits at a different key, and the last entry has none. At 10:30 that
    // gives exactly five notifications, one per title.
    String all = reply("11111", "01111", "00111", "00101", "00001", "00000");
    // At 9:30 and 23:30 nothing is posted; 10:30 and 22:30 fall inside the allowed hours.
    for (int hour : new int[] {9, 23}) {
      clockAt(hour);
      receiver.handleNotifications(all);
      assertEquals(0, shadowOf(notifications).size());
    }
    clockAt(10);
    receiver.handleNotifications(all);
    assertEquals(new TreeSet<String>(Arrays.asList("Number Expiration", "Low Credits", "Number Deleted",
        "Missing Call Forwarding", "Missed Call/SMS")), titles());
    assertEquals(5, shadowOf(notifications).size());
    // Clears the earlier notifications so the title set below shows only this call's output.
    notifications.cancelAll();
    clockAt(22);
    // The second entry lacks a key, and the well-formed third entry is not shown either: handling
    // stops at the bad entry.
    receiver.handleNotifications(reply("10000", "0100", "01000"));
    assertEquals(new TreeSet<String>(Arrays.asList("Number Expiration")), titles());
  }

  private static List<String> logged(String tag) {
    List<String> messages = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      messages.add(item.msg);
    }
    return messages;
  }

  @Test
  public void pushTokenRefreshAndMessagesAreLogged() {
    // The start command calls onTokenRefresh, and getToken returns null here, hence the "null" in
    // the log.
    Robolectric.buildService(MyFirebaseInstanceIDService.class,
        new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    assertEquals(Arrays.asList("Refreshed token: null"), logged("MyFirebaseIIDService"));
    // "from" is the sender, "body" becomes the notification body, and "promo", as the only other
    // string, is the data.
    Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/news")
        .putExtra("body", "Your number expires soon").putExtra("promo", "1");
    Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
    // Without a body or data, only the sender is logged, so empty data and a missing notification
    // are skipped.
    Robolectric.buildService(MyFirebaseMessagingService.class,
        new Intent().putExtra("from", "/topics/bare")).create().startCommand(0, 2);
    assertEquals(Arrays.asList("From: /topics/news", "Message data payload: {promo=1}",
        "Message Notification Body: Your number expires soon", "From: /topics/bare"),
        logged("MyFirebaseMsgService"));
  }
}
