package com.dratevia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratevia.android.activities.EducatorLoginActivity;
import com.dratevia.android.activities.MainActivity;
import com.dratevia.android.activities.SplashScreenActivity;
import com.dratevia.server.SchoolServer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts a fresh school server stand-in for each test and points the app at it; waits for the
 * app's background calls by idling the main looper.
 */
public class TestSupport extends ExternalResource {

    public SchoolServer server;

    @Override
    protected void before() {
        server = new SchoolServer(new File("stubs/server/school-data.json"));
        System.setProperty("dratevia.server", "http://127.0.0.1:" + server.start(0));
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("dratevia.server");
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Idles until the app's background calls are done and the main looper has nothing left (three polls in a row). */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        waitFor(() -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) >= 3);
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in through the login screen and returns the activity it started. */
    public static Intent login(String userId, String password, int typeRadioId) {
        return login(new Intent(RuntimeEnvironment.getApplication(), EducatorLoginActivity.class), userId, password, typeRadioId);
    }

    /** Logs in through the login screen opened by the given intent and returns the activity it started. */
    public static Intent login(Intent start, String userId, String password, int typeRadioId) {
        Activity login = Robolectric.buildActivity(EducatorLoginActivity.class, start).setup().get();
        ShadowToast.reset();
        ((TextView) login.findViewById(R.id.educator_user_id)).setText(userId);
        ((TextView) login.findViewById(R.id.educator_password)).setText(password);
        login.findViewById(typeRadioId).performClick();
        login.findViewById(R.id.login_goto_mydeeksha).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in as the student DR1001 and opens the main screen that the login starts. */
    public static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login("DR1001", "Student@123", R.id.radio_student)).setup().get();
        settle();
        return main;
    }

    /** Launches the app as Android does and returns the activity the splash screen starts. */
    public static Intent launch() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Every text shown in the view tree, joined by newlines. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
