package org.misatra.systems.views.utils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.misatra.systems.dto.HikApiAuthDTO;

/**
 * Tells whether the middleware URL saved in the settings file answers. The result of the last
 * check is kept until the next one.
 */
public class InternetConnectivityUtils {
    private static final int TIMEOUT_MILLIS = 3000;
    /**
     * Volatile, so a result written by the thread that ran the check is seen by callers on another
     * thread.
     */
    private static volatile boolean internetConnected = false;

    /**
     * This blocks for up to two 3 s timeouts (connect, then read), so it should not run on the
     * event thread.
     */
    public static void triggerInternetConnCheck() {
        try {
            HikApiAuthDTO settings = ClientUtils.readFromJsonFile(ClientUtils.HIK_SETTINGS_JSON, HikApiAuthDTO.class);
            if (settings == null) {
                settings = new HikApiAuthDTO();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(settings.getMiddlewareUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("GET");
            // Any HTTP status means the server answered.
            connection.getResponseCode();
            connection.disconnect();
            internetConnected = true;
        } catch (Exception e) {
            System.out.println("ERROR: Middleware connectivity check: " + ClientUtils.getFormattedMessage(e));
            internetConnected = false;
        }
    }

    public static boolean isInternetConnected() {
        return internetConnected;
    }
}
