/*
 * Sets up process-wide state when the app starts. onCreate keeps the application context and the
 * DatabaseHelper instance in static fields, builds one broadcast PendingIntent aimed at
 * AlarmReceiver, and then registers it through scheduleAlarm. That order matters, because
 * scheduleAlarm only reuses the static alarmIntent and does not build it.
 */
package sale.apps.cmb.util;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import sale.apps.cmb.database.DatabaseHelper;
import sale.apps.cmb.util.alarm.AlarmReceiver;

public class CMBApplication extends Application {

  private static Context appContext;
  private static DatabaseHelper database;
  private static PendingIntent alarmIntent;
  private Intent receiverIntent;

  private static void setAppContext(Context context) {
    appContext = context;
  }

  public void scheduleAlarm() {
    final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(alarmIntent);

    // 1000 * 60 * 120 = 7,200,000 ms. The first firing is due immediately, and because the alarm
    // is inexact the system may batch later firings, so they can drift from exact two-hour marks.
    long interval = 1000 * 60 * 120; // 2 hours
    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval,
        alarmIntent);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    setAppContext(getApplicationContext());

    database = DatabaseHelper.getInstance(appContext);

    receiverIntent = new Intent(this, AlarmReceiver.class);
    alarmIntent = PendingIntent.getBroadcast(this, 4466, receiverIntent, 0);

    // Any scheduling failure is swallowed, so startup continues without the alarm.
    try {
      scheduleAlarm();
    } catch (Exception e) {
      // ignored
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
  }
}
