/*
 * Parses the store's purchase JSON once, keeping the raw text and signature beside the fields read
 * from it; BillingHelper builds one from a successful buy answer and reads the package-private
 * token when consuming.
 */
package sale.apps.cmb.InAppBillingCodeFiles.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON data and the store's signature of that data.
 */
public class Purchase {

    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String developerPayload;
    final String token;

    /**
     * getString throws JSONException when productId or purchaseToken is missing, so no Purchase
     * exists without both; a missing developerPayload only becomes an empty string through
     * optString.
     */
    Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        sku = json.getString("productId");
        developerPayload = json.optString("developerPayload");
        token = json.getString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
