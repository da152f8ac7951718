/*
 * Swaps one fragment at a time into the main container. The fragment is picked by an index that
 * also selects the action-bar title from SECTIONS and matches the options-menu item ids. On first
 * creation it reads the launching intent: a nested "pushDetail" bundle, or the extras themselves
 * when they hold "fragment_id", choose the section and also start AnnouncementDetailActivity with
 * that bundle. Otherwise Home is shown. The options menu adds one item per section plus a Logout
 * item whose id is one past the last section.
 */
package com.dratevia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.dratevia.android.R;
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
import com.dratevia.android.utility.Globals;

/**
 * Hosts the sections in one container. navigateTo takes the section index used by the menu
 * fragments; a push notification's details open their section and the announcement.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Position is significant: each entry's index is the case navigateTo switches on and the menu
     * item id. Reordering here without changing the switch pairs titles with the wrong screens.
     */
    private static final String[] SECTIONS = {"Home", "Performance", "Attendance", "Announcements",
            "Profile", "Feedback", "Suggestion", "Change Password", "Contact Us", "Help", "About"};
    /**
     * Equals 11, one past the last section index, so it cannot collide with a section item id.
     */
    private static final int LOGOUT = SECTIONS.length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the previous fragment itself. Going on
        // here would replace it and start a push detail screen a second time.
        if (savedInstanceState != null) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        Bundle push = null;
        if (extras != null && extras.containsKey("pushDetail")) {
            push = extras.getBundle("pushDetail");
        } else if (extras != null && extras.containsKey("fragment_id")) {
            push = extras;
        }
        if (push == null) {
            navigateTo(0);
        } else {
            // A missing key gives "0", which is Home. A non-numeric value makes parseInt throw
            // NumberFormatException out of onCreate. An out-of-range number such as "15" ends up
            // on Home in navigateTo.
            navigateTo(Integer.parseInt(push.getString("fragment_id", "0")));
            startActivity(new Intent(this, AnnouncementDetailActivity.class).putExtra("pushDetail", push));
        }
    }

    public void navigateTo(int index) {
        Fragment fragment;
        switch (index) {
            case 1:
                fragment = new PerformanceFragment();
                break;
            case 2:
                fragment = new AttendanceFragment();
                break;
            case 3:
                fragment = new AnnouncementMenuFragment();
                break;
            case 4:
                fragment = new ProfileFragment();
                break;
            case 5:
                fragment = new FeedbackFragment();
                break;
            case 6:
                fragment = new SuggestionFragment();
                break;
            case 7:
                fragment = new ChangePasswordFragment();
                break;
            case 8:
                fragment = new ContactUsFragment();
                break;
            case 9:
                fragment = new HelpFragment();
                break;
            case 10:
                fragment = new AboutSIPFragment();
                break;
            default:
                // Any index outside 1 to 10, negatives included, is reset to 0 so the title lookup
                // below stays inside SECTIONS.
                index = 0;
                fragment = new HomeMenuFragment();
                break;
        }
        getSupportActionBar().setTitle(SECTIONS[index]);
        // replace drops whatever fragment is in main_container. The transaction is not added to
        // the back stack, so Back leaves the activity rather than returning to the previous
        // section.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < SECTIONS.length; i++) {
            // Uses the section index as both item id and order, and onOptionsItemSelected passes
            // it straight to navigateTo.
            menu.add(Menu.NONE, i, i, SECTIONS[i]);
        }
        menu.add(Menu.NONE, LOGOUT, LOGOUT, "Logout");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == LOGOUT) {
            Globals.logOut(this);
        } else {
            navigateTo(item.getItemId());
        }
        return true;
    }
}
