/*
 * Checks the educator login flow. A student or parent login leaves a stored user, token and
 * preferences behind. The tests also cover the refusal toasts for empty fields, the behaviour when
 * the server cannot be reached and the automatic entry on a later launch while the token lives.
 * The remembered show-password choice and the password rule are checked too. Most tests log in
 * through TestSupport.login, which yields the intent the login screen started or null. The
 * unreachable-server test instead points the dratevia.server property elsewhere and drives the
 * screen itself.
 */
package com.dratevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dratevia.android.activities.EducatorLoginActivity;
import com.dratevia.android.activities.MainActivity;
import com.dratevia.android.utility.Globals;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.Owner;
import com.dratevia.android.utility.PasswordValidator;
import com.dratevia.android.utility.PrefsUtils;


import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public TestSupport support = new TestSupport();

    /**
     * Application context through which the stored preferences and singletons are read back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void studentLogsInAndIsStored() throws Exception {
        Intent next = TestSupport.login("DR1001", "Student@123", R.id.radio_student);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The cached user is kept as JSON text under user_json, and its student_code must be the
        // id typed in.
        assertEquals("DR1001", new JSONObject(PrefsUtils.getParam(context, "user_json", "").toString()).getString("student_code"));
        assertEquals("DR1001", Globals.getLoginStudentCode(context));
        assertEquals("DR1001", Owner.getInstance(context).getStudentCode());
        // The login key holds Globals.convertPassword of the typed password, so the check applies
        // the same conversion.
        assertEquals(Globals.convertPassword("Student@123"), PrefsUtils.getParam(context, "login_key", ""));
        assertEquals("student", PrefsUtils.getParam(context, "loginType", ""));
    }

    @Test
    public void parentLogsInWithTheParentPasswordOnly() {
        // A student password with the parent type is refused: no activity starts and the generic
        // failure toast shows.
        assertNull(TestSupport.login("DR1001", "Student@123", R.id.radio_parent));
        assertEquals("Unable to login. Please try again later.", ShadowToast.getTextOfLatestToast());
        Intent next = TestSupport.login("DR1001", "Parent@123", R.id.radio_parent);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("parent", PrefsUtils.getParam(context, "loginType", ""));
    }

    @Test
    public void emptyFieldsAreRefused() {
        Activity login = Robolectric.buildActivity(EducatorLoginActivity.class).setup().get();
        login.findViewById(R.id.login_goto_mydeeksha).performClick();
        // The fields are checked in order: user id first, then password, then login type, each
        // click fixing one more field.
        assertEquals("Please enter your User Id", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.educator_user_id)).setText("DR1001");
        login.findViewById(R.id.login_goto_mydeeksha).performClick();
        assertEquals("Please enter your Password", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.educator_password)).setText("Student@123");
        login.findViewById(R.id.login_goto_mydeeksha).performClick();
        assertEquals("Please select login type.", ShadowToast.getTextOfLatestToast());
        // No access token is stored after these refused attempts.
        assertNull(OpenAuthTokens.getSharedInstance(context).getAccessToken());
    }

    @Test
    public void unreachableServerLeavesTheLoginScreenOpen() {
        // Nothing listens on port 1 of the loopback address, so requests fail to connect.
        System.setProperty("dratevia.server", "http://127.0.0.1:1");
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions escaping any thread are collected instead of ending the run, so the test can
        // assert that none did.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            Activity login = Robolectric.buildActivity(EducatorLoginActivity.class).setup().get();
            ((TextView) login.findViewById(R.id.educator_user_id)).setText("DR1001");
            ((TextView) login.findViewById(R.id.educator_password)).setText("Student@123");
            login.findViewById(R.id.radio_student).performClick();
            login.findViewById(R.id.login_goto_mydeeksha).performClick();
            TestSupport.settle();
            // An empty list shows that the connection failure was handled inside the app and not
            // thrown on some thread.
            assertEquals(Collections.emptyList(), uncaught);
            assertFalse(login.isFinishing());
            assertNull(shadowOf(login).getNextStartedActivity());

            // with a live token the login call itself fails
            OpenAuthTokens.getSharedInstance(context).updateTokens("live", "live", 60000);
            login.findViewById(R.id.login_goto_mydeeksha).performClick();
            TestSupport.settle();
            // The failure gives the same generic toast as a wrong password, and the screen stays
            // put.
            assertEquals("Unable to login. Please try again later.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            // The previous handler is put back even when an assertion fails, so later tests are
            // not affected.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void secondLaunchLogsInWhileTheTokenLives() {
        TestSupport.login("DR1001", "Student@123", R.id.radio_student);
        // launch returns the intent the start-up flow ends on; with the token just obtained it
        // skips the login screen.
        assertEquals(MainActivity.class.getName(), TestSupport.launch().getComponent().getClassName());

        // A third argument of -1000, against 60000 for the live case, gives a token the launch
        // treats as expired, so it goes to login.
        OpenAuthTokens.getSharedInstance(context).updateTokens("old", "old", -1000);
        assertEquals(EducatorLoginActivity.class.getName(), TestSupport.launch().getComponent().getClassName());

        // a live token with a cached user that can't be read also goes to the login screen
        OpenAuthTokens.getSharedInstance(context).updateTokens("live", "live", 60000);
        // "{}" is valid JSON but holds none of the user's fields.
        PrefsUtils.setParam(context, "user_json", "{}");
        assertEquals(EducatorLoginActivity.class.getName(), TestSupport.launch().getComponent().getClassName());
    }


    @Test
    public void showPasswordChoiceIsRemembered() {
        Activity login = Robolectric.buildActivity(EducatorLoginActivity.class).setup().get();
        ((android.widget.CheckBox) login.findViewById(R.id.check_show_hide_pwd)).setChecked(false);
        Activity again = Robolectric.buildActivity(EducatorLoginActivity.class).setup().get();
        assertFalse(((android.widget.CheckBox) again.findViewById(R.id.check_show_hide_pwd)).isChecked());
    }

    @Test
    public void passwordRule() {
        // Each refused case lacks one thing: length (seven characters), an upper-case letter, a
        // digit, then a special character; the accepted one has all four in eight characters.
        assertFalse(PasswordValidator.validate("Ab1#xyz"));
        assertFalse(PasswordValidator.validate("abcdef1#"));
        assertFalse(PasswordValidator.validate("Abcdefg#"));
        assertFalse(PasswordValidator.validate("Abcdefg1"));
        assertTrue(PasswordValidator.validate("Abcdef1#"));
    }
}
