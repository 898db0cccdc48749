/*
 * Sends requests to the middleware, whose base URL comes from the default HikApiAuth, fetching
 * HikApiAuthService from the static application context on every call. The overloads differ mainly
 * on failure. The RestTemplate one ignores the response, the String one returns an empty string,
 * and the typed one throws OperationFailedException. makeMiddlewareApiCall throws RuntimeException
 * for any non-200 status or I/O error. The api path is appended to the URL as is, with no
 * separator added.
 */
package org.misatra.systems.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.misatra.systems.core.BackgroundServiceStartUp;
import org.misatra.systems.core.model.HikApiAuth;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.core.service.hikapi.HikApiAuthService;
import org.springframework.web.client.RestTemplate;

public class MiddlewareUtils {

    /**
     * Shared across calls; used only by the Object overload.
     */
    private static final RestTemplate restTemplate = new RestTemplate();

    public static void postToMiddleware(String api, Object event) throws OperationFailedException, IOException {
        HikApiAuthService hikApiAuthService = BackgroundServiceStartUp.applicationContext.getBean(HikApiAuthService.class);
        HikApiAuth hikApiAuth = hikApiAuthService.getDefaultHikApiAuth();
        // RestTemplate's message converters turn the event into the body and the String response
        // is discarded; an error status makes RestTemplate throw.
        restTemplate.postForObject(hikApiAuth.getMiddlewareUrl() + api, event, String.class);
    }

    /**
     * Used by both String-body overloads; the headers are the same whatever the path.
     */
    public static void appendHeaders(HttpURLConnection http, String api) {
        http.setRequestProperty("Accept", "text/plain");
        http.setRequestProperty("Content-Type", "application/json");
    }

    public static String postToMiddleware(String api, String requestBody) throws IOException, OperationFailedException {
        // Logs at most the first 100 characters of the body.
        CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO,
                "Post To Middleware Request Body: "+LanUtils.getFormattedMessage(requestBody));
        // Requires applicationContext to be set before this is called.
        HikApiAuthService hikApiAuthService = BackgroundServiceStartUp.applicationContext.getBean(HikApiAuthService.class);
        HikApiAuth hikApiAuth = hikApiAuthService.getDefaultHikApiAuth();
        if (hikApiAuth != null) {
            URL url = new URL(hikApiAuth.getMiddlewareUrl() + api);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            appendHeaders(http, api);

            byte[] out = requestBody.getBytes(StandardCharsets.UTF_8);
            // The exact length must be fixed before connect.
            http.setFixedLengthStreamingMode(out.length);
            http.connect();
            try (OutputStream os = http.getOutputStream()) {
                os.write(out);
            }

            int responseCode = http.getResponseCode();
            // Only exactly 200 counts as success; 201 or 204 fall to the else branch and give an
            // empty string.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                StringBuilder response = new StringBuilder();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream()))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        // Lines are concatenated with no separator, since readLine strips line
                        // breaks.
                        response.append(line);
                    }
                }
                return response.toString();
            } else {
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR,
                        "Failed to fetch Object: Response Code " + responseCode);
                return "";
            }
        } else {
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR,
                    "Middleware URL not set!");
        }
        return "";
    }
    
    public static <T> T postToMiddleware(String api, String requestBody, Class<T> klass) throws IOException, OperationFailedException {
        // Prints the full, untruncated body to standard output.
        System.out.println("\n\n"+requestBody+"\n\n");
        HikApiAuthService hikApiAuthService = BackgroundServiceStartUp.applicationContext.getBean(HikApiAuthService.class);
        HikApiAuth hikApiAuth = hikApiAuthService.getDefaultHikApiAuth();
        if (hikApiAuth != null) {
            URL url = new URL(hikApiAuth.getMiddlewareUrl() + api);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            appendHeaders(http, api);

            byte[] out = requestBody.getBytes(StandardCharsets.UTF_8);
            http.setFixedLengthStreamingMode(out.length);
            http.connect();
            try (OutputStream os = http.getOutputStream()) {
                os.write(out);
            }

            int responseCode = http.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = http.getInputStream();
                ObjectMapper mapper = new ObjectMapper();
                mapper.addMixIn(klass, IgnoreMethodsMixin.class);
                // Parses straight from the stream with the mix-in hiding isSaved and isNew.
                return mapper.readValue(inputStream, klass);
            } else {
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR,
                        "Failed to fetch Object: HTTP " + responseCode);
            }
        } else {
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR,
                    "Middleware URL not set!");
        }
        // Reached for a missing HikApiAuth and for any non-200 status, after the matching log
        // line.
        throw new OperationFailedException("Failure in Post to Middleware");
    }

    public static <T> T makeMiddlewareApiCall(String method, String api, String requestBody,
            Class<T> klass, String accept, String contentType) {
        try {
            HikApiAuthService hikApiAuthService = BackgroundServiceStartUp.applicationContext.getBean(HikApiAuthService.class);
            HikApiAuth hikApiAuth = hikApiAuthService.getDefaultHikApiAuth();
            String urlStr = hikApiAuth.getMiddlewareUrl() + api;
            HttpURLConnection con = (HttpURLConnection) new URL(urlStr).openConnection();
            con.setRequestMethod(method);
            // Output is enabled only for POST and PUT, so a body given with GET or DELETE is not
            // sent.
            if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)) {
                con.setDoOutput(true);
            }
            // A null contentType or accept leaves that header unset.
            if (contentType != null) {
                con.setRequestProperty("Content-Type", contentType);
            }
            if (accept != null) {
                con.setRequestProperty("Accept", accept);
            }
            if (requestBody != null && con.getDoOutput()) {
                byte[] out = requestBody.getBytes(StandardCharsets.UTF_8);
                con.setFixedLengthStreamingMode(out.length);
                con.connect();
                try (OutputStream os = con.getOutputStream()) {
                    os.write(out);
                }
            } else {
                con.connect();
            }
            int responseCode = con.getResponseCode();
            // Error statuses are read from the error stream so the body can be logged; this is
            // null when the server returns no body, which reads as an empty response.
            InputStream responseStream = (responseCode >= 200 && responseCode < 300)
                    ? con.getInputStream()
                    : con.getErrorStream();
            String responseText = "";
            if (responseStream != null) {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(responseStream, StandardCharsets.UTF_8))) {
                    // Unlike the other methods, lines are rejoined with newlines.
                    responseText = reader.lines().collect(Collectors.joining("\n"));
                }
            }
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO,
                    "Middleware Response code: "+responseCode
                            +" Response: "+LanUtils.getFormattedMessage(responseText));
            // Any status but 200 throws, even another 2xx. The catch below wraps it again, so a
            // 404 reaches the caller as Failure in Fetch From Middleware followed by the first 100
            // characters of Failed to fetch Object: HTTP 404 and the body.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("Failed to fetch Object: HTTP " + responseCode
                        + "\nResponse:\n" + responseText);
            }
            // An empty body or an empty JSON array maps to null, as does text that fails
            // Validate.isValidJson.
            if (responseText.isEmpty() || responseText.equals("[]")) {
                return null;
            }
            if (!Validate.isValidJson(responseText)) {
                return null;
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.addMixIn(klass, IgnoreMethodsMixin.class);
            return mapper.readValue(responseText, klass);
        } catch (Exception e) {
            String message = LanUtils.getFormattedMessage(e);
            throw new RuntimeException("Failure in Fetch From Middleware: " + message);
        }
    }


}
