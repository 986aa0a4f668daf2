/*
 * Static helpers used across the app. They build date and time strings from the current Calendar
 * and compute an MD5 hex digest, which is also used to hash the telephony device id. Other helpers
 * show the soft keyboard, alert dialogs and notifications that open HomeActivity, read network and
 * country state from system services, clean phone numbers and return fixed URL pieces. The only
 * shared state is lastNotificationId, which showNotificationWithMessage reads and advances so that
 * its notification ids keep rising within a process.
 */
package sale.apps.cmb.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.activity.HomeActivity;

public class Utils {

  /**
   * Calendar returns the same millisecond value it was given, so the id is the absolute value of
   * the timestamp's low 32 bits. For example, 4294967301 casts to 5 and yields 5.
   */
  public static int toNotificationId(long time) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(time);
    return Math.abs((int) cal.getTimeInMillis());
  }

  /**
   * @return Current date in following format: dd-MMM-yyyy
   */
  public static String getCurrentDate() {
    java.util.Calendar cal = java.util.Calendar.getInstance();

    // No Locale is passed, so the month abbreviation follows the device's default locale.
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
    return sdf.format(cal.getTime());
  }

  public static final String md5(final String s) {
    final String MD5 = "MD5";
    try {
      // Create MD5 Hash
      MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
      // s must be non-null, since getBytes is called on it directly.
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();

      // Create Hex String
      StringBuilder hexString = new StringBuilder();
      for (byte aMessageDigest : messageDigest) {
        // Masking with 0xFF maps the signed byte to 0-255, so -1 becomes ff rather than ffffffff.
        // The loop left-pads single digits, so 10 becomes 0a. Every byte therefore gives two
        // characters, and the 16-byte digest gives 32.
        String h = Integer.toHexString(0xFF & aMessageDigest);
        while (h.length() < 2) h = "0" + h;
        hexString.append(h);
      }
      return hexString.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    // Reached only when MD5 is unavailable; callers then get an empty string instead of an
    // exception.
    return "";
  }

  public static void showKeyboard(Context context, EditText edt) {
    // A null context or field makes this a silent no-op.
    if (edt != null && context != null) {
      InputMethodManager imm =
          (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(edt, InputMethodManager.SHOW_FORCED, null);
    }
  }

  public static void loadBannerAd(Context context, RelativeLayout relativeLayout) {
    if (!TextUtils.isEmpty("pub-0000000000000000")) {
    }
  }

  public static void showNotification(Context context, String contentTitle) {
    long when = System.currentTimeMillis();
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Intent notificationIntent;
    notificationIntent = new Intent(context, HomeActivity.class);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // Unlike showNotificationWithMessage, this id comes straight from the timestamp. Two calls in
    // the same millisecond therefore share it, and the second notification replaces the first. The
    // id also serves as the PendingIntent request code.
    int notifId = toNotificationId(when);
    PendingIntent contentIntent = PendingIntent.getActivity(context, notifId, notificationIntent, 0);
    Notification notification = new Notification.Builder(context).setContentIntent(contentIntent)
        .setTicker(contentTitle)
        .setContentTitle(contentTitle)
        .setContentText("")
        .setSmallIcon(R.drawable.nicon)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
        .setWhen(when)
        .build();

    // Auto-cancel removes the notification when it is tapped, and alert-once stops a repost under
    // the same id from alerting again. Vibrate and sound are OR-ed into the defaults, so existing
    // default bits are kept.
    notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
    notification.defaults |= Notification.DEFAULT_VIBRATE;
    notification.defaults |= Notification.DEFAULT_SOUND;

    notificationManager.notify(notifId, notification);
  }

  /**
   * The last id given out by showNotificationWithMessage. It is static, so every caller in the
   * process shares it, and it starts at 0.
   */
  private static int lastNotificationId;

  public static void showNotificationWithMessage(Context context, String contentTitle,
      String message) {
    long when = System.currentTimeMillis();
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Intent notificationIntent;
    notificationIntent = new Intent(context, HomeActivity.class);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
        Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // A second notification within the same millisecond takes the next id instead of replacing
    // the first.
    int notifId = lastNotificationId = Math.max(toNotificationId(when), lastNotificationId + 1);
    // If the timestamp id is 1000, the first call stores 1000 and a second call in the same
    // millisecond gets max(1000, 1001) = 1001. The distinct request code also keeps the two
    // PendingIntents separate.
    PendingIntent contentIntent = PendingIntent.getActivity(context, notifId, notificationIntent, 0);
    Notification notification = new Notification.Builder(context).setContentIntent(contentIntent)
        .setTicker(contentTitle)
        .setContentTitle(contentTitle)
        .setContentText(message)
        .setSmallIcon(R.drawable.notification)
        .setAutoCancel(true)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
        .setWhen(when)
        .build();

    notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
    notification.defaults |= Notification.DEFAULT_VIBRATE;
    notification.defaults |= Notification.DEFAULT_SOUND;

    notificationManager.notify(notifId, notification);
  }

  public static boolean isNetworkConnected(Context ctx) {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

    // With no active network the info is null and the result is false; only CONNECTED counts, so
    // CONNECTING also gives false.
    return activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED;
  }

  public static String getCurrentTime() {
    Calendar cal = Calendar.getInstance();

    // HH is the 24-hour clock, so 14:05 formats as 14:05:00 and 02:05 as 02:05:00.
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    return sdf.format(cal.getTime());
  }

  public static String getCountryCode(Context context) {
    try {
      TelephonyManager manager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      // The SIM's country is tried first and is accepted only if it is exactly two letters.
      String country = manager.getSimCountryIso();

      if (country != null && country.length() == 2) {
        return country.toUpperCase(Locale.US);
      }

      // The network country is tried only on non-CDMA phones, and it must also be two letters.
      if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
        country = manager.getNetworkCountryIso();
        if (country != null && country.length() == 2) {
          return country.toUpperCase(Locale.US);
        }
      }
    } catch (Exception e) {
      // ignored
    }
    // Reached when neither source gives a two-letter code or a lookup throws, so callers must
    // handle null.
    return null;
  }

  /**
   * normalize the phone numbers (i.e, strip brackets, dashes, slashes and spaces)
   */
  public static String normalizePhoneNumber(String phoneNumber) {
    // Only these five characters are removed, so plus signs, dots and letters stay; "(555)
    // 123-4567" becomes "5551234567". A null argument throws NullPointerException.
    return phoneNumber.replace("(", "")
        .replace(")", "")
        .replace("-", "")
        .replace("/", "")
        .replace(" ", "");
  }

  public static void showAlertDialog(Context context, String title, String message) {
    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    alertDialog.setTitle(title);
    alertDialog.setMessage(message);
    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    alertDialog.show();
  }

  public static String getCurrentHour() {
    Calendar cal = Calendar.getInstance();

    // HH gives a two-digit 24-hour value from 00 to 23, such as 09 at nine in the morning.
    SimpleDateFormat sdf = new SimpleDateFormat("HH");
    return sdf.format(cal.getTime());
  }

  public static String getHashedDeviceId(Context ctx) {
    TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

    // The raw device id goes through md5, so callers receive a 32-character hex string rather than
    // the id itself.
    return md5(manager.getDeviceId());
  }

  /**
   * This method and the next three return constant strings without reading any state.
   */
  public static String getApiPath() {
    return "/script25/numbers/v1";
  }

  public static String getDomainSuffix() {
    return ".example";
  }

  public static String getAppName() {
    return "samplehost";
  }

  public static String getBaseUrl() {
    return "https://";
  }
}
