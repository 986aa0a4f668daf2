// Stand-in for the push service's instance id (com.google.firebase.iid.FirebaseInstanceId): no push service, so no token.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Null: no token has been issued. */
    public String getToken() {
        return null;
    }
}
