/*
 * Stores values as strings in one private SharedPreferences file, opened through the application
 * context so any Context reaches it; values and defaults become text through toString and
 * String.valueOf.
 */
package com.dratevia.android.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value the app keeps lives in this one preferences file, stored as text.
 */
public class PrefsUtils {

    private static final String PREFS_NAME = "dratevia_prefs";

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        return prefs(context).getString(key, String.valueOf(defaultObject));
    }

    public static void setParam(Context context, String key, Object value) {
        // A null value goes to putString, which removes the key.
        prefs(context).edit().putString(key, value == null ? null : value.toString()).apply();
    }
}
