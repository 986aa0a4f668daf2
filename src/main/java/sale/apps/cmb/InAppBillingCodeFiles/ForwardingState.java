package sale.apps.cmb.InAppBillingCodeFiles;

/**
 * What the forwarding, call and text screens saved before opening the call chooser, so they can
 * restore their fields when they are opened again with the picked number.
 */
public class ForwardingState {
    public static String virtualNumber;
    public static String realNumber;
    public static String forwardName;
    public static String targetNumber;
    public static String message;
    // Index of the checked radio button; -1 means nothing was checked.
    public static int radioIndex = -1;
}
