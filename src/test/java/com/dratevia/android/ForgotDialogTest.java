/*
 * Drives the forgot-user-id and forgot-password dialogs of the educator login screen through their
 * views. Each test checks the validation toasts, the dialog's own message after a submit and what
 * reached the server's outbox. Each test starts from a fresh login activity and clicks a link to
 * show a dialog. The dialog's root view is then kept, so the typing and submitting helpers act on
 * the dialog that open found.
 */
package com.dratevia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dratevia.android.activities.EducatorLoginActivity;
import com.dratevia.android.activities.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotDialogTest {

    @Rule
    public TestSupport support = new TestSupport();

    private AppCompatActivity login;
    /**
     * Root view of the dialog found by the last open call; type and submit go through it, so open
     * must run before either.
     */
    private View dialog;

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(EducatorLoginActivity.class).setup().get();
    }

    private void open(int link, int forgetWhat) {
        login.findViewById(link).performClick();
        TestSupport.settle();
        // The fragment is found by a tag made of a fixed prefix and forgetWhat, so that number
        // must match the dialog the link shows: 2 for the user id and 1 for the password in these
        // tests.
        dialog = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("forgetSomething:->" + forgetWhat)).getView();
    }

    private void type(int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private String submit() {
        dialog.findViewById(R.id.forgot_submit).performClick();
        TestSupport.settle();
        // Returns the dialog's message line once the submit has settled, which is how callers see
        // a server answer such as Invalid OTP.
        return ((TextView) dialog.findViewById(R.id.forgot_message)).getText().toString();
    }

    private String lastSent() {
        List<String> outbox = support.server.outbox();
        // An empty outbox gives an empty string instead of throwing, so a later contains check
        // fails with a readable message.
        return outbox.isEmpty() ? "" : outbox.get(outbox.size() - 1);
    }

    @Test
    public void forgotUserIdSendsItToTheMobile() {
        open(R.id.forget_user_id, 2);
        dialog.findViewById(R.id.forgot_radio_student).performClick();
        submit();
        // Only the account type was chosen and nothing typed, so the submit is refused with the
        // fill-all-fields toast.
        assertEquals("Please fill all the fields.", ShadowToast.getTextOfLatestToast());
        type(R.id.forgot_input, "9845000101");
        assertTrue(submit().length() > 0);
        assertTrue(lastSent(), lastSent().contains("9845000101") && lastSent().contains("DR1001"));
    }

    @Test
    public void forgotPasswordChangesItWithTheOtp() {
        open(R.id.forget_user_password, 1);
        type(R.id.forgot_input, "DR1001");
        submit();
        // Here the id is typed but no account type is chosen yet, which gets the same refusal.
        assertEquals("Please fill all the fields.", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.forgot_radio_student).performClick();
        submit();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.forgot_otp_group).getVisibility());
        // Keeps only the digits after "OTP " in the last sent message; if no line matches, the
        // message comes back unchanged.
        String otp = lastSent().replaceAll(".*OTP (\\d+).*", "$1");

        // Types whichever of two six-digit codes differs from the real one, so the later submit is
        // sure to fail on the OTP.
        type(R.id.forgot_otp, "000000".equals(otp) ? "111111" : "000000");
        type(R.id.forgot_new_pwd, "weakpass");
        type(R.id.forgot_confirm_pwd, "weakpass");
        submit();
        // Both password fields match here, so this refusal comes from the password rule alone.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Password should contains"));
        type(R.id.forgot_new_pwd, "Newpass@1");
        submit();
        // A valid new password with a stale confirmation gets the mismatch toast.
        assertEquals("Sorry passwords are not same.", ShadowToast.getTextOfLatestToast());
        type(R.id.forgot_confirm_pwd, "Newpass@1");
        // With every field valid, only the OTP is wrong, and the dialog reports that in its
        // message rather than a toast.
        assertEquals("Invalid OTP", submit());

        type(R.id.forgot_otp, otp);
        submit();
        // The change is proved by logging in with the new password and landing on MainActivity.
        assertEquals(MainActivity.class.getName(),
                TestSupport.login("DR1001", "Newpass@1", R.id.radio_student).getComponent().getClassName());
    }
}
