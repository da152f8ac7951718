/*
 * Stand-in for Firebase's FirebaseInstanceId (the served Firebase releases no longer hold the
 * instance id service and need Google's servers): it makes one token for this install of the app.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
