package sale.apps.cmb.InAppBillingCodeFiles.billing;

/**
 * The outcome of a billing operation: the store's response code and a description of it.
 */
public class BillingResult {

    public static final int OK = 0;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response " + response + ")";
    }
}
