/*
 * Spring service that makes each device API call with two requests. It first posts the saved app
 * key and secret as username and password to the token path under the base path and reads the
 * token from the answer. It then sends the given call to the base path plus api with that token.
 * Both requests go through send, which throws on a non-2xx status and otherwise returns the body
 * text.
 */
package org.misatra.systems.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.misatra.systems.core.model.HikApiAuth;
import org.misatra.systems.core.model.constants.RequestMethod;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.service.hikapi.HikApiAuthService;
import org.misatra.systems.core.shared.CustomLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Calls the ZKTeco BioTime API at the settings' base path. The settings' app key and secret are
 * the BioTime user name and password, traded for a token before each call.
 */
@Service
@Transactional
public class ZKTecoUtils {

    @Autowired
    private HikApiAuthService hikApiAuthService;

    /**
     * Returns the answer's text, or "" when no settings are saved; a non-2xx answer throws.
     */
    public String getZKTecoApiResponse(String api, String requestBody, String method) throws IOException, OperationFailedException {
        // With no default settings nothing is sent, and callers get an empty string instead of an
        // exception.
        HikApiAuth hikApiAuth = hikApiAuthService.getDefaultHikApiAuth();
        if (hikApiAuth == null) {
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "ZKTeco Settings not set!");
            return "";
        }
        JSONObject credentials = new JSONObject();
        credentials.put("username", hikApiAuth.getAppKey());
        credentials.put("password", hikApiAuth.getAppSecret());
        String tokenResponse = send(hikApiAuth.getBasePath() + "/api-token-auth/", credentials.toString(),
                RequestMethod.POST.toString(), null);
        // getString throws an unchecked JSONException when the answer has no token.
        String token = new JSONObject(tokenResponse).getString("token");

        String response = send(hikApiAuth.getBasePath() + api, requestBody, method, token);
        CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO,
                "ZKTeco API Response Data: " + LanUtils.getFormattedMessage(response));
        return response;
    }

    /**
     * A null token sends no Authorization header, as for the token request itself.
     */
    private String send(String urlStr, String requestBody, String method, String token) throws IOException, OperationFailedException {
        HttpURLConnection http = (HttpURLConnection) new URL(urlStr).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("Accept", "application/json");
        http.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            http.setRequestProperty("Authorization", "Token " + token);
        }
        // Only a method that carries a body sends one; writing a body would turn a GET into a POST.
        boolean hasBody = requestBody != null && !RequestMethod.GET.toString().equalsIgnoreCase(method)
                && !RequestMethod.DELETE.toString().equalsIgnoreCase(method);
        if (hasBody) {
            byte[] out = requestBody.getBytes(StandardCharsets.UTF_8);
            http.setDoOutput(true);
            // Content-Length is the UTF-8 byte count, not the character count, so a body holding é
            // is one byte longer than its string length.
            http.setFixedLengthStreamingMode(out.length);
            try (OutputStream os = http.getOutputStream()) {
                os.write(out);
            }
        }
        // This call sends the request and waits for the status.
        int responseCode = http.getResponseCode();
        // Only 2xx passes, so 204 returns normally while 301 or 404 throws without reading the
        // body.
        if (responseCode < 200 || responseCode >= 300) {
            throw new OperationFailedException("ZKTeco API " + method + " " + urlStr + " failed: HTTP " + responseCode);
        }
        // Lines are joined with \n, so \r\n endings become \n and a final newline is dropped.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8))) {
            return in.lines().collect(Collectors.joining("\n"));
        }
    }
}
