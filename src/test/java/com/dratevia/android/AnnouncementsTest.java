/*
 * Robolectric checks of the announcement screens: category buttons with unread counts, the message
 * list of each category in AnnouncementDetailActivity, reading a message in a popup, and an empty
 * category. Setup logs in and opens the announcement home. category() starts the detail activity
 * from the intent that the tap produced, and the tests wait through TestSupport because the counts
 * and lists arrive from the stub server.
 */
package com.dratevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.dratevia.android.activities.AnnouncementDetailActivity;
import com.dratevia.android.activities.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    @Rule
    public TestSupport support = new TestSupport();

    private MainActivity main;

    @Before
    public void openAnnouncements() {
        main = TestSupport.openMain();
        click(R.id.home_btn_announcement);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        TestSupport.settle();
    }

    private String label(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the tap started AnnouncementDetailActivity, then builds it from that same intent
     * so its extras are what the app sent.
     */
    private AnnouncementDetailActivity category(int button) {
        click(button);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AnnouncementDetailActivity.class.getName(), started.getComponent().getClassName());
        AnnouncementDetailActivity detail = Robolectric.buildActivity(AnnouncementDetailActivity.class, started).setup().get();
        TestSupport.settle();
        return detail;
    }

    private static TextView subject(ListView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(R.id.ann_mail_subject);
    }

    /**
     * These checks treat a bold subject as an unread row; a null typeface counts as not bold.
     */
    private static boolean bold(ListView list, int row) {
        Typeface face = subject(list, row).getTypeface();
        return face != null && face.getStyle() == Typeface.BOLD;
    }

    @Test
    public void countsListAndReadingAMessage() throws Exception {
        // Waits until the Others label holds a count in brackets, a sign that the counts have
        // loaded.
        TestSupport.waitFor(() -> label(R.id.btn_others).contains("("));
        // labels and buttons are parallel arrays; each label is the category name, a newline, and
        // its count in brackets.
        String[] labels = {"Examination\n(2)", "Campus Alerts\n(1)", "Attendance\n(1)", "Test Scores\n(1)", "Parent Connect\n(1)", "Others\n(0)"};
        int[] buttons = {R.id.btn_examination, R.id.btn_campusalerts, R.id.btn_attendance, R.id.btn_testscores, R.id.btn_wishes, R.id.btn_others};
        for (int i = 0; i < labels.length; i++) assertEquals(labels[i], label(buttons[i]));

        AnnouncementDetailActivity detail = category(R.id.btn_examination);
        assertEquals("Examination", detail.getSupportActionBar().getTitle());
        ListView list = (ListView) detail.findViewById(R.id.announce_mail_listview);
        TestSupport.waitFor(() -> list.getChildCount() == 3);
        assertEquals("Annual exam timetable", subject(list, 0).getText().toString());
        // The first two examination rows start unread and the third starts read.
        assertTrue(bold(list, 0) && bold(list, 1));
        assertFalse(bold(list, 2));

        list.getChildAt(0).performClick();
        TestSupport.settle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("The II PUC annual exam timetable is on the notice board.",
                ((TextView) popup.findViewById(R.id.tv_announce_message)).getText().toString());
        // Opening the message marks it read on the server; after OK, the first row loses its bold.
        TestSupport.waitFor(() -> support.server.data().getJSONArray("announcements").getJSONObject(0).getBoolean("read"));
        popup.findViewById(R.id.tv_okbutton).performClick();
        TestSupport.waitFor(() -> !bold(list, 0));

        // Leaving and reopening the announcement home refreshes the counts, so Examination drops
        // from 2 to 1.
        click(R.id.btn_home_announcementcategory);
        click(R.id.home_btn_announcement);
        TestSupport.waitFor(() -> label(R.id.btn_examination).equals("Examination\n(1)"));
    }

    @Test
    public void emptyCategorySaysSoAndCloses() {
        AnnouncementDetailActivity detail = category(R.id.btn_others);
        TestSupport.waitForToast("No Messages Found");
        assertTrue(detail.isFinishing());

        // opened with no extras at all it shows the same category
        ShadowToast.reset();
        // Toasts were reset above, so this wait needs a toast from the bare activity and not the
        // earlier one.
        AnnouncementDetailActivity bare = Robolectric.buildActivity(AnnouncementDetailActivity.class).setup().get();
        assertEquals("Others", bare.getSupportActionBar().getTitle());
        TestSupport.waitForToast("No Messages Found");
        assertTrue(bare.isFinishing());
    }
}
