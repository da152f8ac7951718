/*
 * Stand-in for Firebase's FirebaseInstanceIdService: a plain Service that the push host calls
 * back with onTokenRefresh when the install's token changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
