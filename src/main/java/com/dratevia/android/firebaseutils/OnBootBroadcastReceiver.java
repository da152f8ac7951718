/*
 * When it receives any broadcast it is registered for, this receiver starts
 * MyFirebaseInstanceIDService by explicit class and reports RESULT_OK as the result code.
 */
package com.dratevia.android.firebaseutils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootBroadcastReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Intent it = new Intent("com.dratevia.android.firebaseutil.MyFirebaseInstanceIDService");
    // setClass makes the intent explicit, so the service is chosen by class whatever the action
    // string says.
    it.setClass(context, MyFirebaseInstanceIDService.class);
    context.startService(it);
    setResultCode(Activity.RESULT_OK);
  }
}
