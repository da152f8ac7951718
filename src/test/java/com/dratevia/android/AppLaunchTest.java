/*
 * Robolectric checks of where launch leads after the store version check. The app goes to the
 * login screen when the stub store reports no newer version or cannot be reached. It goes to the
 * forced update screen when the store reports a newer version, and that screen's button opens the
 * store listing.
 */
package com.dratevia.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dratevia.android.activities.AppForceUpdateActivity;
import com.dratevia.android.activities.EducatorLoginActivity;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Rule
    public TestSupport support = new TestSupport();


    @Test
    public void storeAtInstalledVersionGoesOnToLogin() {
        assertEquals(EducatorLoginActivity.class.getName(), TestSupport.launch().getComponent().getClassName());
    }

    @Test
    public void unreachableStoreCountsAsNoUpdate() {
        // Points the server property at port 1 on the loopback address, which the test treats as
        // unreachable.
        System.setProperty("dratevia.server", "http://127.0.0.1:1");
        assertEquals(EducatorLoginActivity.class.getName(), TestSupport.launch().getComponent().getClassName());
    }

    @Test
    public void newerStoreVersionForcesTheUpdate() throws Exception {
        // Raises the stub store's version code above the installed one, which the test expects to
        // force the update.
        support.server.data().put("store_version_code", 18);
        Intent next = TestSupport.launch();
        assertEquals(AppForceUpdateActivity.class.getName(), next.getComponent().getClassName());

        Activity update = Robolectric.buildActivity(AppForceUpdateActivity.class, next).setup().get();
        update.findViewById(R.id.btn_app_update).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dratevia.android", store.getDataString());
    }
}
