/*
 * Handles Firebase data messages. onMessageReceived parses a JSON string carried under the
 * "message" data key into four instance fields. sendNotification then builds one app notification
 * from those fields, opening MainActivity when a student code is stored and EducatorLoginActivity
 * otherwise. The fields are shared state between the two methods and keep the last parsed values
 * across messages. A global counter turns repeated pushes into a count summary, and
 * cancelNotification lets other code remove the notification by its fixed id.
 */
package com.dratevia.android.firebaseutils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dratevia.android.R;
import com.dratevia.android.activities.EducatorLoginActivity;
import com.dratevia.android.activities.MainActivity;
import com.dratevia.android.utility.AppLog;
import com.dratevia.android.utility.Globals;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

  private static final String TAG = "MyGcmListenerService";
  /**
   * Fixed id passed to notify, so each new push replaces the previous notification instead of
   * adding another.
   */
  public static final int NOTIFICATION_ID = 100;
  /**
   * Filled by onMessageReceived and read by sendNotification. If a later payload lacks a key, the
   * fields assigned before that key keep the new values and the rest keep old ones.
   */
  private String pushMessage = "";
  private String pushSender = "";
  private String pushSubject = "";
  private String pushAnnounceType = "";



  /**
   * Static so it can be called with any Context without a running service instance. It returns
   * quietly when the notification manager is unavailable.
   */
  public static void cancelNotification(Context context)
  {
    NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    if(nm == null)
      return;

    // sendNotification posts without a tag, which the second cancel matches. The first cancel
    // matches a notification posted with the app label as its tag.
    nm.cancel(getAppName(context), NOTIFICATION_ID);
    nm.cancel(NOTIFICATION_ID);
  }

  private static String getAppName(Context context)
  {
    PackageManager pm = context.getPackageManager();
    ApplicationInfo appInfo = context.getApplicationInfo();
    // The cast requires getApplicationLabel to yield a String rather than another CharSequence.
    String appName = (String)pm.getApplicationLabel(appInfo);

    return appName;
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage)
  {
    String from = remoteMessage.getFrom();
    String pMessage = "";

    Log.e(TAG, "Notification Received something...");
    Log.e(TAG, "From (Sender_ID): " + from);
    // Only payloads with at least one data entry are processed. A message carrying only a
    // notification part does nothing here.
    if (remoteMessage.getData().size() > 0)
    {
      Map<String, String> data = remoteMessage.getData();
      AppLog.e(TAG, "remoteMessage.getData() = " + data.toString());
      // Without a "message" key pMessage stays empty, the JSONObject constructor throws, and the
      // catch below drops the push without a notification.
      if(data.containsKey("message")) {
        pMessage = data.get("message");
      }

      try
      {
        // The inner JSON must hold all four keys, because getString throws on any missing one. For
        // example, a payload lacking "sender" assigns message and subject but never notifies.
        JSONObject jData = new JSONObject(pMessage);
        pushMessage = jData.getString("message");
        pushSubject = jData.getString("subject");
        pushSender = jData.getString("sender");
        pushAnnounceType = jData.getString("notification_type");

        AppLog.e(TAG, "pMessage = " + pMessage);
        AppLog.e(TAG, "pushMessage = " + pushMessage);
        AppLog.e(TAG, "pushSubject = " + pushSubject);
        AppLog.e(TAG, "pushSender = " + pushSender);
        AppLog.e(TAG, "pushAnnounceType = " + pushAnnounceType);


        // A stored student code selects the student screen, and a null or empty code selects the
        // educator login path. The text is built as subject:message, for example "Exam:Room 4".
        String sCode = Globals.getLoginStudentCode(MyFirebaseMessagingService.this);
        if((sCode == null) || (sCode.isEmpty())) {
          sendNotification(pushSubject+":"+pushMessage, false);
        }
        else
        {
          sendNotification(pushSubject+":"+pushMessage, true);
        }


      } catch (JSONException e)
      {
        e.printStackTrace();
      }

    }

  }

  /**
   * The tap intent is built from the four fields, not from the arguments; only pushText and the
   * student flag come from the caller.
   */
  private void sendNotification(String pushText, boolean notifyforStudent) {
    Intent intent;
    PendingIntent pendingIntent;


    if(notifyforStudent) {
      // Student Login...
      intent = new Intent(this, MainActivity.class);
      intent.putExtra("fragment_id", "3");
      intent.putExtra("pMessage", pushMessage);
      intent.putExtra("pSender", pushSender);
      intent.putExtra("pSubject", pushSubject);
      intent.putExtra("pAType", pushAnnounceType);



    } else {
      // Educator Login...
      intent = new Intent(this, EducatorLoginActivity.class);
      intent.putExtra("fragment_id", "3");
      intent.putExtra("pMessage", pushMessage);
      intent.putExtra("pSender", pushSender);
      intent.putExtra("pSubject", pushSubject);
      intent.putExtra("pAType", pushAnnounceType);
      // getExtras returns a copy, so pushDetail nests a bundle of the five extras added so far
      // beside the flat extras. The student path adds no such bundle.
      intent.putExtra("pushDetail", intent.getExtras());
    }
    // CLEAR_TOP brings an existing instance of the target activity to the front instead of piling
    // a new one on the back stack. UPDATE_CURRENT gives a pending intent still waiting from an
    // earlier push this push's extras.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Request code 0 makes every push reuse the same pending intent, which is why the extras must
    // be updated. ONE_SHOT lets it fire only once.
    pendingIntent = PendingIntent.getActivity(this, 0, intent,  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

    // The global counter is incremented here on every push. From the second push on, the body
    // shows the total: the third push reads "3 new messages" and setNumber shows 3.
    Globals.notificationCount += 1;
    if(Globals.notificationCount > 1) {
      pushText = Globals.notificationCount + " new messages";
    }
    String channelId = getString(R.string.default_notification_channel_id);
    Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
        .setSmallIcon(R.drawable.app_push_notification)
        .setContentTitle(pushSender)
        .setContentText(pushText)
        .setNumber(Globals.notificationCount)
        .setAutoCancel(true)
        .setSound(defaultSoundUri)
        .setContentIntent(pendingIntent);

    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if(notificationManager == null)
      return;

    // Notification channels are required from Android 8.0 on. The channel is created before notify
    // on every push, and re-creating an existing id is accepted by the system.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      NotificationChannel mChannel = new NotificationChannel(channelId, channelId + " Notification Channel", NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(mChannel);
    }

    notificationManager.notify(NOTIFICATION_ID , notificationBuilder.build());
  }

  @Override
  public void onTaskRemoved(Intent rootIntent)
  {
    // When the user removes the app's task, the service asks to be started again through an
    // explicit intent to itself.
    super.onTaskRemoved(rootIntent);

    // Restore service
    Intent service = new Intent(this, MyFirebaseMessagingService.class);
    startService(service);
  }
}
