/*
 * Robolectric check of the feedback section, whose behaviour depends on today's day of the month.
 * After day 5 the section must show only the closed message. On days 1 to 5 the test checks that
 * an early tap and incomplete forms are refused, and that a full form is stored with the student
 * code and one answer per question. It also checks that a form sent just before the screen is
 * rebuilt still arrives.
 */
package com.dratevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.dratevia.android.activities.MainActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Rule
    public TestSupport support = new TestSupport();

    private MainActivity main;

    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        TestSupport.settle();
    }

    @Test
    public void feedbackOpensOnDaysOneToFive() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                TestSupport.login("DR1001", "Student@123", R.id.radio_student)).setup();
        TestSupport.settle();
        main = screen.get();
        // The app reads the JVM clock (java.util.Calendar), as this check does.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        shadowOf(main).clickMenuItem(5);
        // Commits the fragment right away so the tap below can land before the questions load.
        main.getSupportFragmentManager().executePendingTransactions();
        // a tap before the questions arrive is refused
        if (day <= 5) main.findViewById(R.id.suggestion_user_submit).performClick();
        TestSupport.settle();
        // Gathers all text under the main container once, so it can be searched for the question
        // and option labels.
        String texts = TestSupport.texts(main.findViewById(R.id.main_container));
        if (day > 5) {
            assertEquals(View.VISIBLE, shown(R.id.message_text_feedback));
            assertEquals(View.GONE, shown(R.id.feedback_question_container));
            assertEquals(View.GONE, shown(R.id.suggestion_user_submit));
            assertFalse(texts.contains("How do you rate the teaching?"));
            return;
        }
        assertEquals(View.GONE, shown(R.id.message_text_feedback));
        assertEquals("Please fill the feedback form fully before submit.", ShadowToast.getTextOfLatestToast());
        for (String s : new String[] {"How do you rate the teaching?", "Good", "Average", "Poor",
                "How useful are the weekly tests?", "Not useful", "How clean is the campus?", "Unclean"}) {
            assertTrue(s, texts.contains(s));
        }
        // This is a live array from the stub data, so its length counts the forms the server
        // stored.
        JSONArray stored = support.server.data().getJSONArray("feedback");
        click(R.id.suggestion_user_submit);
        assertEquals("Please fill the feedback form fully before submit.", ShadowToast.getTextOfLatestToast());
        // Answers two of the three questions; the option views are looked up by ids that the
        // stored answers later report back as option ids.
        click(12);
        click(21);
        click(R.id.suggestion_user_submit);
        assertEquals("Please fill the feedback form fully before submit.", ShadowToast.getTextOfLatestToast());
        // Neither refused form reached the server.
        assertEquals(0, stored.length());

        click(33);
        click(R.id.suggestion_user_submit);
        assertEquals("Your Feedback has been sent successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("DR1001", stored.getJSONObject(0).getString("stucode"));
        JSONArray answers = stored.getJSONObject(0).getJSONArray("qustionans");
        // There is one answer per question, in question order, each pairing a question id with the
        // tapped option id.
        String[][] expected = {{"1", "12"}, {"2", "21"}, {"3", "33"}};
        assertEquals(expected.length, answers.length());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], answers.getJSONObject(i).getString("pk_others_feedback_question_id"));
            assertEquals(expected[i][1], answers.getJSONObject(i).getString("pk_others_feedback_qusoption_id"));
        }

        // the phone is turned before the reply to a second form arrives
        ShadowToast.reset();
        // Picks one option for each of the three questions, then submits without settling so the
        // rebuild comes first.
        for (int option : new int[] {11, 22, 31}) click(option);
        main.findViewById(R.id.suggestion_user_submit).performClick();
        screen.recreate();
        TestSupport.settle();
        // The success toast must still appear after the rebuild, and the second form must be
        // stored.
        assertEquals("Your Feedback has been sent successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, stored.length());
    }
}
