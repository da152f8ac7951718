package com.dratevia.android.utility;

import java.util.regex.Pattern;

/**
 * At least 8 characters, with an upper case letter, a digit and a special character.
 */
public class PasswordValidator {

    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Z])(?=.*[0-9])(?=.*[^A-Za-z0-9]).{8,}$");

    public static boolean validate(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
