/*
 * Checks navigation inside MainActivity after a login. The tests cover the home buttons and the
 * buttons that lead back home, every options-menu entry, logout, and the announcement opened by a
 * notification tap. The section shown is read as the class of the fragment in R.id.main_container,
 * so every check relies on the activity placing its sections there. Each click is settled through
 * TestSupport before that read.
 */
package com.dratevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import com.dratevia.android.activities.AnnouncementDetailActivity;
import com.dratevia.android.activities.EducatorLoginActivity;
import com.dratevia.android.activities.MainActivity;
import com.dratevia.android.fragments.AboutSIPFragment;
import com.dratevia.android.fragments.AnnouncementMenuFragment;
import com.dratevia.android.fragments.AttendanceFragment;
import com.dratevia.android.fragments.ChangePasswordFragment;
import com.dratevia.android.fragments.ContactUsFragment;
import com.dratevia.android.fragments.FeedbackFragment;
import com.dratevia.android.fragments.HelpFragment;
import com.dratevia.android.fragments.HomeMenuFragment;
import com.dratevia.android.fragments.PerformanceFragment;
import com.dratevia.android.fragments.ProfileFragment;
import com.dratevia.android.fragments.SuggestionFragment;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.PrefsUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TestSupport support = new TestSupport();

    private MainActivity main;

    @Before
    public void logIn() {
        // Each test gets a fresh, logged-in MainActivity.
        main = TestSupport.openMain();
    }

    private Class<?> section() {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Throws NullPointerException if the container holds no fragment yet.
        return shown.getClass();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        TestSupport.settle();
    }

    @Test
    public void homeButtonsOpenTheirSectionsAndHomeComesBack() {
        assertEquals(HomeMenuFragment.class, section());
        // Each pair is a home-screen button and the button inside that section that returns home;
        // pairs line up by index with sections.
        int[][] buttonAndHome = {{R.id.home_btn_performance, R.id.btn_home_forresult},
                {R.id.home_btn_attendance, R.id.btn_home},
                {R.id.home_btn_announcement, R.id.btn_home_announcementcategory}};
        Class<?>[] sections = {PerformanceFragment.class, AttendanceFragment.class, AnnouncementMenuFragment.class};
        for (int i = 0; i < sections.length; i++) {
            click(buttonAndHome[i][0]);
            assertEquals(sections[i], section());
            click(buttonAndHome[i][1]);
            assertEquals(HomeMenuFragment.class, section());
        }
    }

    @Test
    public void menuOpensEverySection() {
        Class<?>[] sections = {HomeMenuFragment.class, PerformanceFragment.class, AttendanceFragment.class,
                AnnouncementMenuFragment.class, ProfileFragment.class, FeedbackFragment.class,
                SuggestionFragment.class, ChangePasswordFragment.class, ContactUsFragment.class,
                HelpFragment.class, AboutSIPFragment.class};
        // A fake menu filled by the activity's own onCreateOptionsMenu, so the items are the ones
        // a user would see.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // Logout sits right after the eleven sections, at index 11.
        assertEquals("Logout", menu.getItem(sections.length).getTitle());
        // Walking from the last entry back to the first means each selection moves away from the
        // section shown before it, starting from Home.
        for (int i = sections.length - 1; i >= 0; i--) {
            main.onOptionsItemSelected(menu.getItem(i));
            TestSupport.settle();
            assertEquals(sections[i], section());
        }
    }

    @Test
    public void logoutForgetsTheUser() {
        // Selects the menu item with id 11 through the shadow, without building a menu.
        shadowOf(main).clickMenuItem(11);
        Context context = RuntimeEnvironment.getApplication();
        // Logout leaves the cached user as an empty string and removes the access token.
        assertEquals("", PrefsUtils.getParam(context, "user_json", ""));
        assertNull(OpenAuthTokens.getSharedInstance(context).getAccessToken());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EducatorLoginActivity.class.getName(), next.getComponent().getClassName());
        // The masked compare checks only that FLAG_ACTIVITY_CLEAR_TASK is set, whatever other
        // flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void notificationTapOpensTheAnnouncement() {
        // The extras copy a notification tap: fragment_id 3 leads to the announcements section and
        // the p-prefixed extras describe the message.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fragment_id", "3").putExtra("pAType", "1").putExtra("pSubject", "Bus")
                .putExtra("pMessage", "Buses leave at 4").putExtra("pSender", "Office");
        // A new activity built from the tap intent replaces the one from logIn.
        main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        TestSupport.settle();
        assertEquals(AnnouncementMenuFragment.class, section());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AnnouncementDetailActivity.class.getName(), next.getComponent().getClassName());
        // The tap's extras are passed on bundled under pushDetail.
        assertEquals("1", next.getBundleExtra("pushDetail").getString("pAType"));
    }
}
