/*
 * Robolectric tests of the spam report form, the lookup page, the free-number screen and the web
 * screen's back navigation. The report form normalises its number and checks it, the report type
 * and the comment in turn, showing a toast on the first failure. When all checks pass it builds a
 * report URL and starts the web screen, which loads that URL in its `WebView`. Helpers start
 * screens with one extra, tick boxes, type text and read the last URL a `WebView` loaded. Pressing
 * back on the web screen starts a screen chosen by the page it shows, or the home screen when
 * nothing was loaded.
 */
package sale.apps.cmb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import phone.number.myphonerobot.com.R;

@RunWith(RobolectricTestRunner.class)
public class ReportLookupTest {
  private Application app;

  @Before
  public void setUp() throws Exception {
    app = Host.prepare();
  }

  private Activity start(Class<?> type, String key, String value) throws Exception {
    return Host.start(new Intent(app, type).putExtra(key, value));
  }

  /**
   * The URL the screen's `WebView` last loaded, or null when it loaded nothing.
   */
  private String loaded(Activity activity) {
    return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
  }

  /**
   * `performClick` toggles the box, so a second click on the same box unticks it.
   */
  private void check(Activity activity, int box) {
    ((CheckBox) activity.findViewById(box)).performClick();
  }

  private void type(Activity activity, int field, String text) {
    ((EditText) activity.findViewById(field)).setText(text);
  }

  @Test
  public void reportOpensWebPageAndLookupAndFreeNumberWork() throws Exception {
    ReportActivity report = (ReportActivity) start(ReportActivity.class, "number", "(201) 555-0123");
    // The number is normalised from "(201) 555-0123" when the form opens.
    assertEquals("+12015550123", report.numberInput.getText().toString());
    check(report, R.id.scam);
    type(report, R.id.comment, "Calls every day at 7");
    report.spamReport(null);
    Intent web = Host.nextStarted(report, 0);
    String url = web.getStringExtra("url");
    // The '+' of the number is percent-encoded as %2B and the spaces in the comment become '+'.
    // Each report type is sent as 1 when ticked and 0 otherwise, followed by the device id.
    assertEquals("https://reports.example/spamzoom/spamreport.php?phone=%2B12015550123&sales=0&scam=1"
        + "&robocall=0&debt=0&comment=Calls+every+day+at+7&imei=" + Host.DEVICE_ID + "&pin=PIN_PLACEHOLDER", url);
    assertEquals(url, loaded(Host.start(web)));
    // The web screen shows this toast while the page loads.
    assertEquals("Loading... Please, wait...", ShadowToast.getTextOfLatestToast());

    Activity lookup = start(LookupActivity.class, "query", "+12015550123");
    assertEquals("https://lookup.example/spamzoom/search.php?phone=%2B12015550123&imei=" + Host.DEVICE_ID,
        loaded(lookup));
    lookup = start(LookupActivity.class, "query", "12");
    // A query as short as "12" loads nothing and shows a toast instead.
    assertNull(loaded(lookup));
    assertEquals("Enter a valid search criteria.", ShadowToast.getTextOfLatestToast());

    FreeNumberActivity free = (FreeNumberActivity) Host.start(new Intent(app, FreeNumberActivity.class));
    free.rate(null);
    // Rating closes the free-number screen and starts the rate screen.
    assertTrue(free.isFinishing());
    assertEquals(RateActivity.class.getName(), Host.nextStarted(free, 0).getComponent().getClassName());
  }

  @Test
  public void reportChecksRefuseBeforeOpeningAnything() throws Exception {
    ReportActivity report = (ReportActivity) start(ReportActivity.class, "number", "2015550123");
    check(report, R.id.sales);
    check(report, R.id.debt);
    // Ticking debt cleared the sales box, so only one report type stays ticked.
    assertFalse(((CheckBox) report.findViewById(R.id.sales)).isChecked());
    // Each case types a number, then reports with the comment "Spam". A nine-digit number fails
    // first; once the number is valid, the four-letter comment is refused as too short.
    String[][] cases = {
        {"201555012", "Number not valid."},
        {"+12015550123", "Enter more detailed comment."},
    };
    type(report, R.id.comment, "Spam");
    for (String[] c : cases) {
      type(report, R.id.lookupnumber, c[0]);
      report.spamReport(null);
      assertEquals(c[1], ShadowToast.getTextOfLatestToast());
    }
    check(report, R.id.debt);
    type(report, R.id.comment, "");
    // Unticking debt leaves no type ticked, and this check is reported with the comment empty.
    report.spamReport(null);
    assertEquals("Select report type.", ShadowToast.getTextOfLatestToast());
    // None of the refusals above started any screen.
    assertNull(shadowOf(report).getNextStartedActivity());
    check(report, R.id.robocall);
    report.spamReport(null);
    // With robocall ticked, the empty comment is accepted and sent as an empty parameter, unlike
    // the short one refused above.
    assertTrue(Host.nextStarted(report, 0).getStringExtra("url").contains("&robocall=1&debt=0&comment=&imei="));
  }

  @Test
  public void webBackGoesWhereTheShownPageLeads() throws Exception {
    // A phone report page leads back to a web screen showing the all-reports page. A spam report
    // page on the same host leads to the report form, and a spam report on the other host leads to
    // the home screen.
    String[][] cases = {
        {"https://service.example/app/phonereport.php?id=1", WebActivity.class.getName()},
        {"https://service.example/app/spamreport.php?phone=1", ReportActivity.class.getName()},
        {"https://reports.example/spamzoom/spamreport.php?phone=1", HomeActivity.class.getName()},
    };
    for (String[] c : cases) {
      Activity web = start(WebActivity.class, "url", c[0]);
      web.onBackPressed();
      Intent next = shadowOf(web).getNextStartedActivity();
      assertEquals(c[1], next.getComponent().getClassName());
      // Only the web screen target carries a URL, and it must be the all-reports page.
      if (next.hasExtra("url")) {
        assertEquals("https://service.example/app/allreports.php", next.getStringExtra("url"));
      }
      // Each back press starts exactly one screen.
      assertNull(shadowOf(web).getNextStartedActivity());
    }
  }

  @Test
  public void webBackWithNothingShownGoesHome() throws Exception {
    Activity bare = Host.start(new Intent(app, WebActivity.class));
    bare.onBackPressed();
    assertEquals(HomeActivity.class.getName(), shadowOf(bare).getNextStartedActivity().getComponent().getClassName());
    // A null active network makes the device look offline, so the page below is never loaded, and
    // back then goes home as if nothing were shown.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    Activity offline = start(WebActivity.class, "url", "https://service.example/app/phonereport.php?id=1");
    assertNull(loaded(offline));
    offline.onBackPressed();
    assertEquals(HomeActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
  }
}
