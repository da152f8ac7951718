/*
 * Robolectric checks of the logged-in account sections of MainActivity: profile, suggestion,
 * password change, contact, help and about. Each test starts from TestSupport.openMain, opens a
 * section through its menu item, and calls TestSupport.settle after each click before it reads
 * views, toasts, started intents or the stub server's data. The tests also edit that data to vary
 * what the app receives.
 */
package com.dratevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dratevia.android.activities.EducatorLoginActivity;
import com.dratevia.android.activities.MainActivity;
import com.dratevia.android.activities.ProfileActivity;
import com.dratevia.android.utility.OpenAuthTokens;
import com.dratevia.android.utility.PrefsUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSectionsTest {

    @Rule
    public TestSupport support = new TestSupport();

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void logIn() {
        main = TestSupport.openMain();
    }

    private void open(int section) {
        shadowOf(main).clickMenuItem(section);
        TestSupport.settle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, which still runs the field's text listeners; the character counter
     * check depends on that.
     */
    private void type(int id, String value) {
        ((TextView) main.findViewById(id)).setText(value);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        TestSupport.settle();
    }

    @Test
    public void profileShowsTheStudent() {
        open(4);
        // ids and shown are parallel arrays, so each field is checked against the value at the
        // same index.
        int[] ids = {R.id.tv_student_name, R.id.tv_student_id, R.id.tv_gender, R.id.tv_section_birth_date,
                R.id.tv_section_class, R.id.tv_section_program, R.id.tv_section_campus, R.id.tv_section_phone,
                R.id.tv_section_email};
        String[] shown = {"Asha Rao", "DR1001", "Male", "14-03-2009", "II PUC", "PCMB",
                "Dratevia Jayanagar Campus", "9845000101", "asha.rao@example.com"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(ids[i]));
    }

    @Test
    public void profileFetchesATokenFirstWhenTheStoredOneHasExpired() {
        // Stores tokens that the test treats as expired, so the section must fetch new ones before
        // the profile shows.
        OpenAuthTokens.getSharedInstance(context).updateTokens("old", "old", -1000);
        open(4);
        assertEquals("Asha Rao", text(R.id.tv_student_name));

        // The tokens are stored again because the first load may have replaced them, so the
        // standalone ProfileActivity must recover the same way.
        OpenAuthTokens.getSharedInstance(context).updateTokens("old", "old", -1000);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestSupport.settle();
        assertEquals("Asha Rao", ((TextView) profile.findViewById(R.id.tv_student_name)).getText().toString());
        assertEquals("DR1001", ((TextView) profile.findViewById(R.id.tv_student_id)).getText().toString());
    }

    @Test
    public void profileGenderLabels() throws Exception {
        // Each pass writes gender code g into the first stub student and reopens the section, so
        // code 0 must show Female and code 3 must show NA.
        String[] labels = {"Female", "Male", "Trans Gender", "NA"};
        for (int g = 0; g < labels.length; g++) {
            support.server.data().getJSONArray("students").getJSONObject(0).put("gender", g);
            open(4);
            assertEquals(labels[g], text(R.id.tv_gender));
        }
    }

    @Test
    public void suggestionIsSentAndBlankRefused() throws Exception {
        open(6);
        // This is a live array from the stub data, so its length counts the suggestions the server
        // received.
        JSONArray stored = support.server.data().getJSONArray("suggestions");
        // Input made only of spaces counts as blank: the refusal toast shows and nothing is
        // stored.
        type(R.id.suggestion_user_input, "   ");
        click(R.id.suggestion_user_submit);
        assertEquals("Please fill your suggestion", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored.length());

        type(R.id.suggestion_user_input, "More lab hours");
        // The counter shows the typed length over the limit; "More lab hours" has 14 characters.
        assertEquals("14 / 1500", text(R.id.suggestion_char_count));
        click(R.id.suggestion_user_submit);
        assertEquals("Your suggestion has been sent. Thank you.", ShadowToast.getTextOfLatestToast());
        // A sent suggestion clears the input and is stored with the student code.
        assertEquals("", text(R.id.suggestion_user_input));
        assertEquals("More lab hours", stored.getJSONObject(0).getString("suggestion"));
        assertEquals("DR1001", stored.getJSONObject(0).getString("stucode"));

        // the phone is turned before the reply arrives
        type(R.id.suggestion_user_input, "A bigger library");
        main.findViewById(R.id.suggestion_user_submit).performClick();
        main.recreate();
        TestSupport.settle();
        // The suggestion sent before the rebuild must still be stored, as the second entry.
        assertEquals("A bigger library", stored.getJSONObject(1).getString("suggestion"));
    }

    private void changePassword(String old, String next, String confirm) {
        type(R.id.input_cp_old_pwd, old);
        type(R.id.input_cp_pwd_new, next);
        type(R.id.input_cp_pwd_confirm, confirm);
        click(R.id.input_cp_pwd_submit);
    }

    @Test
    public void changePasswordRefusesBadInput() {
        open(7);
        // The refusals are checked in order: a wrong old password, a new one that fails the
        // strength rule, then a confirmation that differs; none of them may open another screen.
        changePassword("Wrong@123", "Newpass#1", "Newpass#1");
        assertEquals("Please verify your old password.", ShadowToast.getTextOfLatestToast());
        changePassword("Student@123", "newpass", "newpass");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Password should contains minimum 8 characters"));
        changePassword("Student@123", "Newpass#1", "Newpass#2");
        assertEquals("Sorry passwords are not same.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void changedPasswordLogsOutAndLogsInAgain() {
        open(7);
        changePassword("Student@123", "Newpass#1", "Newpass#1");
        assertEquals("Password changed successfully. Please login with new password.", ShadowToast.getTextOfLatestToast());
        // Success sends the user to the login screen and blanks the stored user_json, which
        // getParam with an empty default cannot tell apart from an unset key.
        assertEquals(EducatorLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PrefsUtils.getParam(context, "user_json", ""));
        // After the change the old password no longer logs in, and the new one reaches
        // MainActivity.
        assertEquals(null, TestSupport.login("DR1001", "Student@123", R.id.radio_student));
        Intent next = TestSupport.login("DR1001", "Newpass#1", R.id.radio_student);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void contactUsOpensMailAndDialer() {
        open(8);
        click(R.id.tv_email_id);
        // The email link opens a chooser whose wrapped intent is a SENDTO with a mailto address.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
        // The first phone number opens the dialer rather than placing a call.
        click(R.id.tv_contact_number_one);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+910000000000", dial.getDataString());
    }

    @Test
    public void helpAndAboutShowTheirPages() throws Exception {
        String[] pages = {"dcloud_help.html", "about_dratevia.html"};
        for (int i = 0; i < pages.length; i++) {
            // The two pages come from consecutive menu ids and load into the same about_webview.
            open(9 + i);
            WebView web = (WebView) main.findViewById(R.id.about_webview);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // read returns -1 at the end of a stream, so a result of 0 or more means the asset
            // exists and is not empty.
            assertTrue(context.getAssets().open(pages[i]).read() >= 0);
        }
    }
}
