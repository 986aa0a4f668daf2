/*
 * Seeds NumberServiceStub with six log events covering call and SMS kinds, directions and
 * statuses, then opens the Logs tab. It checks the icon each row shows, the contact name looked up
 * for one number, and the intents ShowLogActivity starts for calling and texting back. A
 * RoboCursor registered with the shadow content resolver answers the phone lookup for a single
 * number, so only that row gets a contact name.
 */
package sale.apps.cmb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sale.apps.cmb.activity.NumbersTest.click;
import static sale.apps.cmb.activity.NumbersTest.listed;
import static sale.apps.cmb.activity.NumbersTest.next;
import static sale.apps.cmb.activity.NumbersTest.text;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import host.Host;

import java.util.Arrays;

import numberservice.NumberServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;

import phone.number.myphonerobot.com.R;
import sale.apps.cmb.util.Preferences;
import sale.apps.cmb.util.Utils;

/** The Logs tab lists the service's log with kind and direction icons; ShowLogActivity. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {

  @Test
  public void logsListOpensEventThatCallsAndTextsBack() throws Exception {
    Application app = Host.prepare();
    NumberServiceStub.reset();
    // scenario, direction, status, the icon it shows; the service lists the newest first
    Object[][] events = {{"voipcall", "outgoing", "inactive", R.drawable.misscall},
        {"voipcall", "outgoing", "active", R.drawable.outcall},
        {"voipcall", "incoming", "inactive", R.drawable.inmisscall},
        {"voipcall", "incoming", "active", R.drawable.incall},
        {"sms", "outgoing", "active", R.drawable.outsms}, {"sms", "incoming", "active", R.drawable.insms}};
    // Events are added in reverse, so event 5 goes in first; because the service lists the newest
    // first, row i of the list shows events[i].
    for (int i = events.length - 1; i >= 0; i--) {
      NumberServiceStub.Event e = new NumberServiceStub.Event();
      // Each target number ends in its index, so event 5 gets +13105550125, the only number the
      // contact cursor below answers for.
      e.target = "+1310555012" + i;
      e.service = "+12125550105";
      e.real = "+12125557777";
      e.scenario = (String) events[i][0];
      e.direction = (String) events[i][1];
      e.status = (String) events[i][2];
      e.text = "Hello " + i;
      NumberServiceStub.user(Utils.getHashedDeviceId(app)).log.add(e);
    }
    RoboCursor contact = new RoboCursor();
    contact.setColumnNames(Arrays.asList(ContactsContract.PhoneLookup.DISPLAY_NAME));
    contact.setResults(new Object[][] {{"Ann"}});
    // Registered for the lookup URI of that one number, with Uri.encode escaping the plus sign.
    shadowOf(app.getContentResolver()).setCursor(
        Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("+13105550125")), contact);

    // Tab code 2 selects Logs, as HomeActivityTest also checks.
    Preferences.setSelectedTab(app, 2);
    HomeActivity home = (HomeActivity) Host.start(new Intent(app, HomeActivity.class));
    ListView list = listed(home, R.id.trendylist_view, events.length);
    for (int i = 0; i < events.length; i++) {
      ImageView icon = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.icon);
      // The shadow reports which drawable resource the icon was created from, so each icon is
      // compared by resource id.
      assertEquals("row " + i, events[i][3], shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
    View sms = list.getAdapter().getView(5, null, list);
    assertEquals(Arrays.asList("+13105550125", "Ann"), Arrays.asList(text(sms, R.id.number), text(sms, R.id.contact)));
    // Row 5 is the incoming SMS from the number that has a contact name.
    list.performItemClick(sms, 5, 5);

    Activity shown = Host.start(next(home, ShowLogActivity.class));
    assertEquals("Ann", text(shown, R.id.nameText));
    assertEquals("Hello 5", text(shown, R.id.message));
    click(shown, "Call");
    // Calling back passes the event's target, the service number as virtual, and the real number
    // from the event.
    Intent call = next(shown, OutCallActivity.class);
    assertEquals(Arrays.asList("+13105550125", "+12125550105", "+12125557777"), Arrays.asList(
        call.getStringExtra("target"), call.getStringExtra("virtual"), call.getStringExtra("real")));
    click(shown, "SMS");
    Intent text = next(shown, ActivityOutText.class);
    // Texting back starts with an empty message and gives no real number.
    assertEquals(Arrays.asList("+13105550125", "+12125550105", ""), Arrays.asList(
        text.getStringExtra("target"), text.getStringExtra("virtual"), text.getStringExtra("message")));
  }
}
