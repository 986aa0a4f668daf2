/*
 * Tests the forwarding setup flow. ConfigureForwardingActivity sends a verification code for a
 * real number, VerifyCodeActivity checks that code against NumberServiceStub, and the stub's
 * virtual number record ends up holding the forward number and name. The helpers are imported from
 * NumbersTest: they seed a number, press labelled views, wait for dialogs and check started
 * activities. ForwardingState keeps form values in static fields across starts of the configure
 * screen, so setUp clears them together with the stub to keep the tests independent.
 */
package sale.apps.cmb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sale.apps.cmb.activity.NumbersTest.answer;
import static sale.apps.cmb.activity.NumbersTest.click;
import static sale.apps.cmb.activity.NumbersTest.dialog;
import static sale.apps.cmb.activity.NumbersTest.next;
import static sale.apps.cmb.activity.NumbersTest.own;
import static sale.apps.cmb.activity.NumbersTest.text;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import host.Host;

import numberservice.NumberServiceStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.number.myphonerobot.com.R;
import sale.apps.cmb.InAppBillingCodeFiles.ForwardingState;
import sale.apps.cmb.util.Utils;

/** Configure forwarding (send code, pick the real number) and verify the code. */
@RunWith(RobolectricTestRunner.class)
public class ForwardingTest {
  private Application app;
  private String user;

  @Before
  public void setUp() throws Exception {
    app = Host.prepare();
    NumberServiceStub.reset();
    // The stub keys each user by the hashed device id, so this value is used both to seed and to
    // read its records.
    user = Utils.getHashedDeviceId(app);
    // These static fields carry the form across restarts, which the call-log test below relies on;
    // without this reset a previous test's values could refill the form.
    ForwardingState.virtualNumber = null;
    ForwardingState.forwardName = null;
    ForwardingState.radioIndex = -1;
  }

  private static void type(Activity activity, int id, String text) {
    ((TextView) activity.findViewById(id)).setText(text);
  }

  @Test
  public void sendCodeVerifyAndResend() throws Exception {
    NumberServiceStub.VirtualNumber n = own(user, "+12125550105", "");
    Activity configure = Host.start(new Intent(app, ConfigureForwardingActivity.class).putExtra("virtual", n.number)
        .putExtra("real", "").putExtra("forwardname", ""));
    // Typed with spaces; the verify step reads the pending code under the normalized form
    // +12125557777.
    type(configure, R.id.real, "+1 212 555 7777");
    type(configure, R.id.forwardname, "Me");
    ((RadioButton) configure.findViewById(R.id.method_sms)).setChecked(true);
    click(configure, "Send code");
    Intent sent = Host.nextStarted(configure, 20000);
    assertEquals(VerifyCodeActivity.class.getName(), sent.getComponent().getClassName());
    // The name typed in the form reaches the verify screen as the realName extra.
    assertEquals("Me", sent.getStringExtra("realName"));

    Activity verify = Host.start(sent);
    // Three digits are refused on the screen itself, while "0000" is sent and then refused by the
    // service with a neutral-button dialog.
    type(verify, R.id.verifycode, "123");
    click(verify, "Verify");
    assertEquals("Please, enter a valid verification code!", dialog());
    type(verify, R.id.verifycode, "0000");
    click(verify, "Verify");
    answer("The verification code is not valid. Please, check it or send a new one.", DialogInterface.BUTTON_NEUTRAL);
    // The stub's pending code for this user and real number is the code it accepts.
    type(verify, R.id.verifycode, NumberServiceStub.pendingCode(user, "+12125557777"));
    click(verify, "Verify");
    answer("Call forwarding has been configured. You can start using your phone number.", DialogInterface.BUTTON_POSITIVE);
    next(verify, HomeActivity.class);
    assertEquals("+12125557777", n.forward);
    assertEquals("Me", n.forwardName);

    // resend opens the form again for the same numbers; the verified number connects at once
    n.forward = "";
    // Clearing forward first makes the number unconfigured again, so the last assertion shows that
    // the resend path set it once more.
    click(verify, "Resend code");
    Activity again = Host.start(next(verify, ConfigureForwardingActivity.class));
    assertEquals("+12125557777", text(again, R.id.real));
    assertEquals("Me", text(again, R.id.forwardname));
    // A real number that was already verified skips the code step and connects at once, as the
    // dialog text shows.
    click(again, "Send code");
    answer("Your real phone number is now connected - you can start sending and receiving phone calls and texts via your virtual number.",
        DialogInterface.BUTTON_POSITIVE);
    next(again, HomeActivity.class);
    assertEquals("+12125557777", n.forward);
  }

  @Test
  public void pickRealFromCallLogAndRefusals() throws Exception {
    NumberServiceStub.VirtualNumber n = own(user, "+12125550105", "");
    // Unlike the first test, no real or forwardname extras are given here.
    Activity configure = Host.start(new Intent(app, ConfigureForwardingActivity.class).putExtra("virtual", n.number));
    type(configure, R.id.forwardname, "Me");
    ((RadioButton) configure.findViewById(R.id.method_call)).setChecked(true);
    click(configure, "Pick from call log");
    // The call-log chooser is told which field it fills ("real") and which screen to return to.
    Intent chooser = next(configure, CallChooserActivity.class);
    assertEquals("real", chooser.getStringExtra("usecase"));
    assertEquals("configure", chooser.getStringExtra("screen"));

    // the chooser answers with the picked number only; the rest of the form comes back
    Activity picked = Host.start(new Intent(app, ConfigureForwardingActivity.class).putExtra("real", "(212) 555-7777"));
    // "(212) 555-7777" comes back normalized, and the name and call method chosen before the pick
    // are restored from ForwardingState.
    assertEquals("+12125557777", text(picked, R.id.real));
    assertEquals("Me", text(picked, R.id.forwardname));
    assertTrue(((RadioButton) picked.findViewById(R.id.method_call)).isChecked());
    click(picked, "Send code");
    // This only checks that something was started; the stub holding exactly one code shows that
    // the send reached the service once.
    assertTrue(Host.nextStarted(picked, 20000) != null);
    assertEquals(1, NumberServiceStub.user(user).codes.size());

    // refusals of the service are shown as they come
    type(picked, R.id.real, "12");
    click(picked, "Send code");
    answer("Please, enter a valid phone number.", DialogInterface.BUTTON_NEUTRAL);
    // With the user's numbers cleared, the service refuses because the virtual number no longer
    // belongs to the account.
    NumberServiceStub.user(user).numbers.clear();
    type(picked, R.id.real, "+12125557777");
    click(picked, "Send code");
    answer("The number +12125550105 does not belong to your account.", DialogInterface.BUTTON_NEUTRAL);
  }
}
