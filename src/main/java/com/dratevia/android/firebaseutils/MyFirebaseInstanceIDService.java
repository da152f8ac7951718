/*
 * Receives Firebase instance ID token refreshes, logs the new token and hands it to Owner.setGCMId
 * through sendRegistrationToServer.
 */
package com.dratevia.android.firebaseutils;

import android.util.Log;

import com.dratevia.android.utility.Owner;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
  private final String TAG = "FBIIDService";

  public MyFirebaseInstanceIDService()
  {
  }

  @Override
  public void onTokenRefresh()
  {
    // Get updated InstanceID token.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    Log.d(TAG, "Refreshed token: " + refreshedToken);

    sendRegistrationToServer(refreshedToken);
  }

  private void sendRegistrationToServer(String token)
  {
    // The token is stored as returned by getToken, with no null or empty check.
    Owner.getInstance(this).setGCMId(token);
  }

}
