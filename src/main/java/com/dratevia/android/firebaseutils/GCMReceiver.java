/*
 * Declares a broadcast receiver whose onReceive handler does nothing with the context or intent it
 * receives.
 */
package com.dratevia.android.firebaseutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMReceiver extends BroadcastReceiver
{
  public static final String TAG = "GCMReceiver";

  @Override
  public void onReceive(Context context, Intent intent)
  {
  }

}
