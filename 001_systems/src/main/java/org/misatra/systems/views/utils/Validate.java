/*
 * Static guards that throw a plain Exception with the caller's message when a value is null or
 * blank after trimming, or with a fixed message when an email fails the pattern.
 */
package org.misatra.systems.views.utils;

import java.util.regex.Pattern;

/**
 * Checks used before settings are saved; each failure throws with the message shown to the user.
 */
public class Validate {
    /**
     * Needs an @, a dot somewhere after it, and a final label of two or more letters.
     */
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static void notNull(Object object, String message) throws Exception {
        if (object == null) {
            throw new Exception(message);
        }
    }

    public static void hasText(String text, String message) throws Exception {
        if (text == null || text.trim().isEmpty()) {
            throw new Exception(message);
        }
    }

    public static void isValidEmail(String email) throws Exception {
        if (email == null || !EMAIL_PATTERN.matcher(email.trim()).matches()) {
            throw new Exception("Email is not valid!");
        }
    }
}
