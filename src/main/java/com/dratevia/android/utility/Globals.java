/*
 * Gathers static helpers shared across screens. User details are read and written through
 * PrefsUtils under fixed keys. logOut removes those same keys, along with tokens and owner data,
 * before restarting at the login screen. dataEncryption and dataDecryption use one AES-CBC cipher
 * built from two string resources to turn text into Base64 and back, and they return an empty
 * string on any failure. Type and month labels are looked up by position in fixed arrays.
 */
package com.dratevia.android.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.util.Base64;

import com.dratevia.android.R;
import com.dratevia.android.activities.EducatorLoginActivity;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * App-wide values: the logged-in user (kept in preferences), the request encryption shared with
 * the server, and the labels of test and announcement types.
 */
public class Globals {

    public static int api_level = Build.VERSION.SDK_INT;
    public static int notificationCount = 0;

    /**
     * Order is significant: typeOfTests maps type n to entry n − 1.
     */
    private static final String[] TEST_TYPES = {"Term Test PU/HSC", "Term Test Competitive",
            "Revision Test PU/HSC", "Revision Test Competitive", "Weekly Test PU/HSC",
            "Weekly Test Competitive"};
    /**
     * Position is the announcement type code parsed in typeOfAnnouncment.
     */
    private static final String[] ANNOUNCEMENT_TYPES = {"Examination", "Campus Alerts", "Attendance",
            "Test Scores", "Parent Connect", "Others"};
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
            "Sep", "Oct", "Nov", "Dec"};

    public static String getLoginStudentCode(Context context) {
        // Gives an empty string before login and after logOut removes the key.
        return PrefsUtils.getParam(context, "login_student_code", "").toString();
    }

    public static void setLoginStudentCode(Context context, String studentCode) {
        PrefsUtils.setParam(context, "login_student_code", studentCode);
    }

    public static void setUserFirstName(Context context, String firstName) {
        PrefsUtils.setParam(context, "user_first_name", firstName);
    }

    public static void setUserLastName(Context context, String lastName) {
        PrefsUtils.setParam(context, "user_last_name", lastName);
    }

    public static void setUserCampusName(Context context, String campusName) {
        PrefsUtils.setParam(context, "user_campus_name", campusName);
    }

    public static void setLoginUserType(Context context, String userType) {
        PrefsUtils.setParam(context, "login_user_type", userType);
    }

    public static String dataEncryption(Context context, String plain) {
        try {
            // NO_WRAP keeps the Base64 on one line so it can sit inside a JSON string. The DEFAULT
            // decoding in dataDecryption accepts it either way.
            return Base64.encodeToString(cipher(context, Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            AppLog.e("Globals", "encryption failed: " + e);
            // Returns an empty string on failure, so callers get empty text instead of handling an
            // exception.
            return "";
        }
    }

    public static String dataDecryption(Context context, String cipherText) {
        try {
            return new String(cipher(context, Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            AppLog.e("Globals", "decryption failed: " + e);
            return "";
        }
    }

    private static Cipher cipher(Context context, int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are the UTF-8 bytes of two string resources. AES needs a key of 16, 24 or 32
        // bytes and a 16-byte IV; otherwise init throws and both callers return an empty string.
        cipher.init(mode, new SecretKeySpec(context.getString(R.string.aes_key).getBytes("UTF-8"), "AES"),
                new IvParameterSpec(context.getString(R.string.aes_iv).getBytes("UTF-8")));
        return cipher;
    }

    /**
     * One-way SHA-256 hash (hex) of the password, kept as "login_key" to check it on the device.
     */
    public static String convertPassword(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"))) {
                // Writes two lowercase hex digits per byte, so the 32-byte digest becomes 64
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // SHA-256 and UTF-8 are required of every Java platform, so reaching this means the
            // runtime lacks one of them.
            throw new IllegalStateException(e);
        }
    }

    public static void logOut(Activity activity) {
        // Tokens and owner data are cleared and the preference keys removed before the login
        // screen starts, so that screen finds no stored user.
        OpenAuthTokens.getSharedInstance(activity).clearOAuthTokendata();
        Owner.getInstance(activity).clearOwnerdata();
        PrefsUtils.prefs(activity).edit().remove("user_json").remove("loginType").remove("login_key")
                .remove("login_student_code").remove("user_first_name").remove("user_last_name")
                .remove("user_campus_name").remove("login_user_type").apply();
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back cannot return to
        // signed-in screens. finish then closes the calling activity as well.
        activity.startActivity(new Intent(activity, EducatorLoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    public static void setActionBar(ActionBar actionBar, Context context) {
        // Only the Up arrow is turned on, and a null action bar is ignored.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 1 Term PU/HSC, 2 Term Competitive, 3 Revision PU/HSC, 4 Revision Competitive, 5 Weekly
     * PU/HSC, 6 Weekly Competitive.
     */
    public static String typeOfTests(int type) {
        // An out-of-range type, such as 0 or 7, gives an empty label instead of an index error.
        return type >= 1 && type <= TEST_TYPES.length ? TEST_TYPES[type - 1] : "";
    }

    /**
     * "0" to "5": Examination, Campus Alerts, Attendance, Test Scores, Parent Connect, Others.
     */
    public static String typeOfAnnouncment(String type) {
        try {
            return ANNOUNCEMENT_TYPES[Integer.parseInt(type)];
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String theMonth(int month) {
        // Takes a zero-based month, with 0 as Jan and 11 as Dec. Any other value throws
        // ArrayIndexOutOfBoundsException.
        return MONTHS[month];
    }
}
