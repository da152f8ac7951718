/*
 * Passes verbose, debug and error messages unchanged to android.util.Log under the given tag.
 */
package com.dratevia.android.utility;

import android.util.Log;

public class AppLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
