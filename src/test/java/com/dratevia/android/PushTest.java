/*
 * Feeds push messages straight into MyFirebaseMessagingService and checks the notification it
 * posts. It also checks the intent behind a tap, both with a logged-in student and with none.
 * Further tests cover the ignoring of a message without a message entry, the storing of a
 * refreshed token and the service started at boot. Notifications are read from the shadow
 * NotificationManager under the service's NOTIFICATION_ID, so a later push is seen as replacing
 * the earlier one.
 */
package com.dratevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dratevia.android.activities.AnnouncementDetailActivity;
import com.dratevia.android.activities.EducatorLoginActivity;
import com.dratevia.android.activities.MainActivity;
import com.dratevia.android.firebaseutils.MyFirebaseInstanceIDService;
import com.dratevia.android.firebaseutils.MyFirebaseMessagingService;
import com.dratevia.android.utility.Globals;
import com.dratevia.android.utility.Owner;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public TestSupport support = new TestSupport();

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        // The static counter survives between tests, and the "2 new messages" text relies on it
        // starting from zero.
        Globals.notificationCount = 0;
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private Notification push(String subject) {
        Map<String, String> data = new HashMap<>();
        // The message entry is itself a JSON string; its notification_type shows up as pAType in
        // the tap intent.
        data.put("message", "{\"message\":\"Exam on Monday\",\"subject\":\"" + subject
                + "\",\"sender\":\"Principal\",\"notification_type\":\"0\"}");
        service.onMessageReceived(new RemoteMessage("1234", data));
        // Returns null when nothing was posted under that id.
        return shadowOf(notifications).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
    }

    private static Intent tapIntent(Notification notification) {
        // The intent saved inside the notification's PendingIntent, which a tap would send.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushForLoggedInStudentOpensItsAnnouncements() {
        Globals.setLoginStudentCode(context, "DR1001");
        Notification first = push("Exam");
        assertEquals("Principal", first.extras.getString(Notification.EXTRA_TITLE));
        // The text joins subject and message with a colon.
        assertEquals("Exam:Exam on Monday", first.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapIntent(first);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("3", tap.getStringExtra("fragment_id"));
        assertEquals("0", tap.getStringExtra("pAType"));
        assertEquals("Exam", tap.getStringExtra("pSubject"));

        Notification second = push("Timetable");
        // The second push replaces the first under the same id and shows a count instead of the
        // message.
        assertEquals("2 new messages", second.extras.getString(Notification.EXTRA_TEXT));
        // a tap on the untapped notification opens the latest push
        assertEquals("Timetable", tapIntent(second).getStringExtra("pSubject"));
    }

    @Test
    public void pushTappedWhileLoggedOutOpensItsAnnouncementsAfterLogin() {
        // With no student logged in, the tap leads to the login screen.
        Intent tap = tapIntent(push("Exam"));
        assertEquals(EducatorLoginActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent goes to the login screen, so its extras carry through to the MainActivity
        // started after login.
        Intent next = TestSupport.login(tap, "DR1001", "Student@123", R.id.radio_student);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.settle();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AnnouncementDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("0", detail.getBundleExtra("pushDetail").getString("pAType"));
    }

    @Test
    public void messageWithoutDataPostsNothing() {
        // A data map without a message key posts nothing.
        service.onMessageReceived(new RemoteMessage("1234", Collections.singletonMap("other", "x")));
        assertNull(shadowOf(notifications).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID));
    }

    @Test
    public void tokenRefreshIsStoredAndBootStartsTheTokenService() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // The stored GCM id must equal the token FirebaseInstanceId reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Owner.getInstance(context).getGCMId());

        context.sendOrderedBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED), null);
        // Idling the main looper delivers the boot broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast reaches the application's shadow, where started services are recorded.
        Intent started = shadowOf((android.app.Application) context).getNextStartedService();
        assertEquals(MyFirebaseInstanceIDService.class.getName(), started.getComponent().getClassName());
    }
}
