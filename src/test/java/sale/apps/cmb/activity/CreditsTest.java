/*
 * Drives the credits screen and BillingHelper under Robolectric against StoreStandIn and
 * NumberServiceStub. setUp prepares the host app, resets the stub's balances and takes the hashed
 * device id, which must come back as the developer payload; tearDown turns the store's paid mode
 * off so each test starts unpaid. buy and answer split a purchase: the purchase screen runs until
 * it finishes, and only answer delivers its result to the credits screen, so a test can leave it
 * undelivered.
 */
package sale.apps.cmb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.TextView;

import host.Host;
import numberservice.NumberServiceStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import phone.number.myphonerobot.com.R;

import sale.apps.cmb.InAppBillingCodeFiles.billing.BillingHelper;
import sale.apps.cmb.InAppBillingCodeFiles.billing.BillingResult;
import sale.apps.cmb.InAppBillingCodeFiles.billing.Purchase;
import sale.apps.cmb.util.Utils;
import store.StoreStandIn;

/** The credits screen and buying credits through the store; the billing results. */
@RunWith(RobolectricTestRunner.class)
public class CreditsTest {

  private Application app;
  private String user;
  private SharedPreferences prefs;

  @Before
  public void setUp() throws Exception {
    app = Host.prepare();
    NumberServiceStub.reset();
    user = Utils.getHashedDeviceId(app);
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
  }

  @After
  public void tearDown() {
    StoreStandIn.setPaid(false);
  }

  private BillingActivity open() throws Exception {
    return (BillingActivity) Host.start(new Intent(app, BillingActivity.class));
  }

  private static boolean shows(BillingActivity billing, String credits) {
    // Compares the whole text of the total view, label and newline included, e.g. "Credits\n100".
    return ("Credits\n" + credits).equals(((TextView) billing.findViewById(R.id.totalCreditsID)).getText().toString());
  }

  /** Chooses the package, buys it and returns the purchase screen once it has finished. */
  private static Activity buy(BillingActivity billing, int radio) throws Exception {
    ((RadioButton) billing.findViewById(radio)).performClick();
    billing.onPurchaseItemClick(null);
    ShadowActivity.IntentForResult asked = shadowOf(billing).getNextStartedActivityForResult();
    // The credits screen must request the purchase with code 2012; receiveResult later matches the
    // result to this started intent.
    assertEquals(2012, asked.requestCode);
    Activity purchase = Host.start(asked.intent);
    // The purchase screen finishes itself once it has its result, within 5000 ms.
    assertTrue(Host.runUntil(purchase::isFinishing, 5000));
    return purchase;
  }

  private static void answer(BillingActivity billing, Activity purchase) {
    shadowOf(billing).receiveResult(purchase.getIntent(), shadowOf(purchase).getResultCode(),
        shadowOf(purchase).getResultIntent());
  }

  @Test
  public void creditsAreAddedOnlyForAPaidPurchase() throws Exception {
    BillingActivity billing = open();
    TextView banner = (TextView) billing.findViewById(R.id.notificationMessage);
    // The stub starts every user at 100 credits and serves the banner text checked below.
    assertTrue(Host.runUntil(() -> shows(billing, "100") && banner.isShown(), 10000));
    assertEquals("This week only: 20% more credits with every package!", banner.getText().toString());

    Activity purchase = buy(billing, R.id.FiveCreditsID);
    assertEquals("FIVE", purchase.getIntent().getStringExtra("SpamZoomCreditsCount"));
    // With the store unpaid the purchase screen reports RESULT_CANCELED, and the credits screen
    // must show the failure toast and leave the balance at 100.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
    answer(billing, purchase);
    assertEquals("Failed to purchase credits: try again or contact support.", ShadowToast.getTextOfLatestToast());
    // The condition is never true, so this just lets 1000 ms of queued work run; a late credit
    // would show in the checks after it.
    Host.runUntil(() -> false, 1000);
    assertTrue(shows(billing, "100"));
    assertEquals(100, NumberServiceStub.credits(user));

    StoreStandIn.setPaid(true);
    purchase = buy(billing, R.id.FiveCreditsID);
    assertEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
    // The FiveCreditsID package is sku coins_250, saved under SpamZoomPurchasedCreditsData; a
    // second buy of it succeeding proves the first was consumed.
    assertEquals("coins_250", prefs.getString("SpamZoomPurchasedCreditsData", null));
    // consumed: the store sells the same package again
    assertEquals(StoreStandIn.OK, StoreStandIn.buy(app.getPackageName(), "coins_250", user)
        .getIntExtra(StoreStandIn.RESPONSE_CODE, -1));
    answer(billing, purchase);
    assertEquals("Credits purchased", ShadowToast.getTextOfLatestToast());
    // 100 starting credits plus 250 bought gives 350, on screen and at the service.
    assertTrue(Host.runUntil(() -> shows(billing, "350"), 10000));
    assertEquals(350, NumberServiceStub.credits(user));
    // The saved purchase JSON is cleared once it has been reported.
    assertNull(prefs.getString("SpamZoomOriginalJson", null));
  }

  @Test
  public void aPurchaseLeftUnreportedIsReportedOnceOnTheNextVisit() throws Exception {
    StoreStandIn.setPaid(true);
    BillingActivity billing = open();
    // The result is never delivered to this screen, so the purchase remains to be reported.
    buy(billing, R.id.FiftyCreditsID);
    // the credits screen was gone before the purchase screen answered
    BillingActivity again = open();
    // The next visit reports it: 100 plus the FiftyCreditsID package's 2500 gives 2600, and the
    // saved JSON is cleared.
    assertTrue(Host.runUntil(() -> shows(again, "2600") && prefs.getString("SpamZoomOriginalJson", null) == null, 20000));
    Host.runUntil(() -> false, 1000);
    // After another second of work the balance is still 2600, so the purchase was credited once.
    assertEquals(2600, NumberServiceStub.credits(user));
  }

  @Test
  public void storeAnswersBecomeBillingResults() throws Exception {
    // Any started activity can host the buy flow; the privacy screen has no behaviour of its own.
    Activity screen = Host.start(new Intent(app, PrivacyActivity.class));
    BillingHelper helper = new BillingHelper(app, "");
    List<BillingResult> results = new ArrayList<>();
    List<Purchase> purchases = new ArrayList<>();
    Runnable buy = () -> {
      helper.launchPurchaseFlow(screen, "coins_1250", 5, (result, purchase) -> {
        results.add(result);
        purchases.add(purchase);
      });
      // Runs the answer the helper posted to the main looper, so the listener has been called
      // before the runnable returns.
      shadowOf(Looper.getMainLooper()).idle();
    };
    buy.run(); // unpaid
    StoreStandIn.setPaid(true);
    buy.run();
    // The previous purchase is still owned, so this buy fails with response 7, "Item already
    // owned".
    buy.run(); // not consumed yet
    assertTrue(results.get(0).isFailure());
    assertNull(purchases.get(0));
    assertTrue(results.get(1).isSuccess());
    assertEquals("coins_1250 " + user, purchases.get(1).getSku() + " " + purchases.get(1).getDeveloperPayload());
    assertTrue(results.get(2).isFailure());
    assertEquals("Item already owned (response 7)", results.get(2).toString());

    List<BillingResult> consumed = new ArrayList<>();
    // The first consume succeeds; the second fails because the item is no longer owned, and a buy
    // then succeeds again.
    helper.consume(purchases.get(1), (purchase, result) -> consumed.add(result));
    helper.consume(purchases.get(1), (purchase, result) -> consumed.add(result));
    assertTrue(consumed.get(0).isSuccess());
    assertTrue(consumed.get(1).isFailure());
    buy.run();
    assertTrue(results.get(3).isSuccess());
    // an answer to no pending buy is not taken
    assertFalse(helper.handleActivityResult(5, Activity.RESULT_OK, new Intent()));
  }
}
