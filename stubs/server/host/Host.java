/*
 * The host's part of a run, standing in for the phone the app runs on: it starts the number-service
 * stand-in, grants the permissions that the manifest asks for, gives the phone a device id and a
 * SIM country, and drives the main looper while the app's background tasks finish.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import numberservice.NumberServiceStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sale.apps.cmb.database.DatabaseHelper;

public final class Host {

  public static final String DEVICE_ID = "356938035643809";

  private Host() {}

  /**
   * Makes the phone ready for the app: service up, permissions granted, device id and SIM set. A
   * phone starts each run in a new process; Robolectric keeps one class loader for all tests, so
   * the app's process-wide database handle, still open on the last test's files, is let go.
   */
  public static Application prepare() throws Exception {
    NumberServiceStub.ensureStarted();
    Application app = RuntimeEnvironment.getApplication();
    Field db = DatabaseHelper.class.getDeclaredField("instance");
    db.setAccessible(true);
    db.set(null, null);
    PackageInfo info = app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
    shadowOf(app).grantPermissions(info.requestedPermissions);
    TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(tm).setDeviceId(DEVICE_ID);
    shadowOf(tm).setSimCountryIso("us");
    return app;
  }

  /** Starts the activity that the intent names, through its whole start-up. */
  public static Activity start(Intent intent) throws ClassNotFoundException {
    Class<? extends Activity> type =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /**
   * Runs the main looper, a tenth of a second of the phone's clock at a time, giving the app's
   * background tasks real time to answer, until the condition holds or the time runs out.
   */
  public static boolean runUntil(BooleanSupplier condition, long phoneMillis) {
    for (long t = 0; t <= phoneMillis; t += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      if (condition.getAsBoolean()) {
        return true;
      }
      try {
        Thread.sleep(30);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return false;
      }
    }
    return false;
  }

  /** The next activity that the given one started, after running the looper for a while. */
  public static Intent nextStarted(Activity activity, long phoneMillis) {
    Intent[] next = new Intent[1];
    runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, phoneMillis);
    return next[0];
  }

  /** The texts that the activity's window shows now, in the order of its view tree. */
  public static List<String> visibleTexts(Activity activity) {
    List<String> texts = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), texts);
      }
    }
  }
}
