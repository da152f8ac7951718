/*
 * Exposes one custom permission name as a string constant inside a nested permission class.
 */
package com.dratevia.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dratevia.android.permission.C2D_MESSAGE";
    }
}
