/*
 * Keeps the push id and the logged-in student's code in the PrefsUtils preferences file, through
 * one cached Owner from getInstance. Each getter returns an empty string for an unset key, and
 * clearOwnerdata removes both keys in a single edit.
 */
package com.dratevia.android.utility;

import android.content.Context;

/**
 * The device owner: the push id of this install and the logged-in student's code.
 */
public class Owner {

    private static Owner instance;
    private final Context context;

    private Owner(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Owner getInstance(Context context) {
        // The contexts are compared by identity, so a different application context replaces the
        // cached instance instead of reusing the old one's context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Owner(context);
        }
        return instance;
    }

    public String getGCMId() {
        return PrefsUtils.getParam(context, "gcm_id", "").toString();
    }

    public void setGCMId(String gcmId) {
        PrefsUtils.setParam(context, "gcm_id", gcmId);
    }

    public String getStudentCode() {
        return PrefsUtils.getParam(context, "owner_student_code", "").toString();
    }

    public void setStudentCode(String studentCode) {
        PrefsUtils.setParam(context, "owner_student_code", studentCode);
    }

    public void clearOwnerdata() {
        PrefsUtils.prefs(context).edit().remove("gcm_id").remove("owner_student_code").apply();
    }
}
