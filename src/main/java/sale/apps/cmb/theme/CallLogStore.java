package sale.apps.cmb.theme;

import java.util.ArrayList;

/**
 * Holds the stored calls the call list last showed, for the detail screen it opens.
 */
public class CallLogStore {
    private static final CallLogStore instance = new CallLogStore();
    private ArrayList items;

    private CallLogStore() {
    }

    public static CallLogStore getInstance() {
        return instance;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}
