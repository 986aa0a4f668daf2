/*
 * Reads and writes app settings as key-value pairs in one private SharedPreferences file named
 * cmb_pref, which is opened by name on every static call. Each setter opens an editor, stores a
 * single key and calls commit, which finishes the disk write before returning. Each getter returns
 * the stored value, or a hard-coded default when the key is absent. A setter and its getter are
 * linked only by matching key strings, so renaming a key in one method orphans values saved under
 * the other.
 */
package sale.apps.cmb.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class Preferences {

  public static int getThemeChange(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);

    // Returns 0 until setThemeChange stores a value.
    return pref.getInt("theme_change", 0);
  }

  public static void setThemeChange(Context context, int value) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt("theme_change", value);
    editor.commit();
  }

  /**
   * getRateAnswer reports Later until something is saved under rate_answer here.
   */
  public static void setRateAnswer(Context context, String value) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString("rate_answer", value);
    editor.commit();
  }

  /**
   * Paired with isBlockAllNumber, which defaults to false.
   */
  public static void setBlockAllNumber(Context context, boolean value) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("block_all_number", value);
    editor.commit();
  }

  /**
   * getSelectedTab returns whatever int is stored here, without checking it against the
   * SelectedTab codes.
   */
  public static void setSelectedTab(Context context, int value) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt("selected_tab", value);
    editor.commit();
  }

  public static void setPrevPage(Context context, String value) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString("prev_page", value);
    editor.commit();
  }

  /**
   * Its getter defaults to true, so private numbers count as blocked until false is stored here.
   */
  public static void setBlockPrivateNumber(Context context, boolean value) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("block_private_number", value);
    editor.commit();
  }

  /**
   * Returns false when ads_removed has never been stored.
   */
  public static boolean isAdsRemoved(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);

    return pref.getBoolean("ads_removed", false);
  }

  /**
   * Stores the value as given and does not increment. To count up, a caller must read
   * getEntryCount, add one and write the result back; for example, a stored 3 becomes 4 only when
   * 4 is passed in.
   */
  public static void setEntryCount(Context context, int value) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt("entry_count", value);
    editor.commit();
  }

  public static void setUserEmail(Context context, String value) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString("user_email", value);
    editor.commit();
  }

  /**
   * Paired with isShowNotification, which defaults to false.
   */
  public static void setShowNotification(Context context, boolean value) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("show_notification", value);
    editor.commit();
  }

  public static boolean isBlockAllNumber(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);

    return pref.getBoolean("block_all_number", false);
  }

  public static void setVibration(Context context, boolean value) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("vibration", value);
    editor.commit();
  }

  /**
   * Defaults to true, unlike isBlockAllNumber, which defaults to false.
   */
  public static boolean isBlockPrivateNumber(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);

    return pref.getBoolean("block_private_number", true);
  }

  /**
   * block_private_sms defaults to true and block_all_sms to false, matching the defaults of the
   * two number settings.
   */
  public static boolean isBlockPrivateSms(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);

    return pref.getBoolean("block_private_sms", true);
  }

  public static boolean isBlockAllSms(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);

    return pref.getBoolean("block_all_sms", false);
  }

  public static boolean isShowNotification(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);

    return pref.getBoolean("show_notification", false);
  }

  /**
   * Vibration reads as off until setVibration(true) has been stored.
   */
  public static boolean isVibration(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);

    return pref.getBoolean("vibration", false);
  }

  public static int getSelectedTab(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);

    // With nothing stored, this returns TAB_BLACKLIST's code, which is 1.
    return pref.getInt("selected_tab", SelectedTab.TAB_BLACKLIST.getCode());
  }

  public static String getSelectedCategory(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);

    // Falls back to the literal All when no category is stored.
    return pref.getString("selected_category", "All");
  }

  public static int getEntryCount(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);

    return pref.getInt("entry_count", 0);
  }

  public static String getRateAnswer(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);

    return pref.getString("rate_answer", "Later");
  }

  public static void recordLastLogin(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    // Stores the current time as epoch milliseconds under last_login, overwriting any earlier
    // value.
    editor.putLong("last_login", Calendar.getInstance().getTimeInMillis());
    editor.commit();
  }

  public static String getUserEmail(Context context) {
    SharedPreferences pref = context.getSharedPreferences("cmb_pref", Context.MODE_PRIVATE);

    // Returns an empty string, not null, when no email is stored.
    return pref.getString("user_email", "");
  }
}
