// Stand-in for Firebase's FirebaseInstanceId: no device registration can happen here, so there is no token yet.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Null, like a device whose registration has not produced a token. */
    public String getToken() {
        return null;
    }
}
