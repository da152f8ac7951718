/*
 * Starts from the splash activity and turns each intent it starts into a new Robolectric activity,
 * repeating until no further activity is started. The screen printed and saved is the last one
 * reached. The class runs in native graphics mode, so drawing the decor view yields real pixels in
 * the bitmap.
 */
package com.dratevia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dratevia.android.activities.SplashScreenActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the app as Android does (the launcher activity, against
 * the school server stand-in), follows each activity it starts until one stays, prints that
 * screen's texts and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Rule
    public TestSupport support = new TestSupport();

    @Test
    public void launch() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Stops on a null intent or one with no component, since only an explicit class name can
        // be built here.
        for (Intent next = waitForNext(activity); next != null && next.getComponent() != null; next = waitForNext(activity)) {
            // The started intent is handed to the new activity so its extras arrive as they would
            // on a device.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName() + "\n" + activity.getTitle() + "\n" + TestSupport.texts(screen));
        // The bitmap takes the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static Intent waitForNext(Activity activity) throws InterruptedException {
        // Polls at most 50 times, each advancing the main looper by 100 ms and sleeping 20 ms, so
        // about five seconds of looper time and one second of real time pass before giving up; the
        // sleep gives work on other threads real time to finish.
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // getNextStartedActivity removes the intent it returns, so the next call sees the
        // following start, or null if there was none.
        return shadowOf(activity).getNextStartedActivity();
    }
}
