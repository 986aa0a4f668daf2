package store;

import android.content.Intent;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the device's app-store billing service; it is not the store itself.
 *
 * It answers unpaid: every buy ends as cancelled and nothing is charged. Only tests may call
 * {@link #setPaid(boolean)}; then a buy returns a purchase (JSON data signed with a key this
 * stand-in makes for itself) that the store holds as owned until it is consumed.
 */
public final class StoreStandIn {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ERROR = 6;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static boolean paid;
    private static KeyPair keys;
    // purchase token -> sku, for purchases owned and not yet consumed
    private static final Map<String, String> owned = new HashMap<String, String>();

    private StoreStandIn() {
    }

    /** Tests only: makes the buys that follow end as paid (true) or unpaid (false, the default). */
    public static synchronized void setPaid(boolean value) {
        paid = value;
        if (!value) owned.clear();
    }

    /** Whether in-app billing is offered to the given app. */
    public static int isBillingSupported(String packageName) {
        return packageName != null ? OK : ERROR;
    }

    /**
     * Runs a buy of the sku for the app and returns the store's answer: RESPONSE_CODE, and when
     * paid the purchase data and its signature.
     */
    public static synchronized Intent buy(String packageName, String sku, String developerPayload) {
        Intent answer = new Intent();
        if (!paid) {
            return answer.putExtra(RESPONSE_CODE, USER_CANCELED);
        }
        if (owned.containsValue(sku)) {
            return answer.putExtra(RESPONSE_CODE, ITEM_ALREADY_OWNED);
        }
        String token = UUID.randomUUID().toString();
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "order." + token.substring(0, 8));
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", token);
            String data = json.toString();
            answer.putExtra(PURCHASE_DATA, data);
            answer.putExtra(DATA_SIGNATURE, sign(data));
        } catch (JSONException | GeneralSecurityException e) {
            return answer.putExtra(RESPONSE_CODE, ERROR);
        }
        owned.put(token, sku);
        return answer.putExtra(RESPONSE_CODE, OK);
    }

    /** Consumes an owned purchase so that its sku can be bought again. */
    public static synchronized int consume(String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    private static String sign(String data) throws GeneralSecurityException {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
