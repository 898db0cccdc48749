package org.misatra.systems.utils;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;

/**
 * Checks on settings and on the JSON that the device platform and the middleware answer with.
 */
public class Validate {
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static void notNull(Object object, String message) throws ValidationFailedException {
        if (object == null) {
            throw new ValidationFailedException(message);
        }
    }

    public static void hasText(String text, String message) throws ValidationFailedException {
        // Whitespace-only text fails just like null.
        if (text == null || text.trim().isEmpty()) {
            throw new ValidationFailedException(message);
        }
    }

    public static void isValidEmail(String email) throws ValidationFailedException {
        if (email == null || !EMAIL_PATTERN.matcher(email.trim()).matches()) {
            throw new ValidationFailedException("Email is not valid!");
        }
    }

    /**
     * Throws unless the text is JSON: an object, or an array, since the ZKTeco syncs check their
     * "data" array with it before reading it as one.
     */
    public static void isValidJsonObject(String json) throws ValidationFailedException {
        // Null is rejected here, so isValidJson never parses it.
        if (json == null || !isValidJson(json)) {
            throw new ValidationFailedException("Not valid JSON: " + LanUtils.getFormattedMessage(json));
        }
    }

    /**
     * True when the text parses as a JSON object or, failing that, as an array. A bare number or
     * string gives false.
     */
    public static boolean isValidJson(String json) {
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException objectException) {
            try {
                new JSONArray(json);
                return true;
            } catch (JSONException arrayException) {
                return false;
            }
        }
    }
}
