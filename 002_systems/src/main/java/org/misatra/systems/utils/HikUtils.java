/*
 * Signs and sends POST requests to the HIK API and builds the starting push log from the micro-LAN
 * file. Base path, app key and app secret come from the default HikApiAuth record.
 * getHikApiResponse opens the connection and appendHeaders sets the headers. generateSignature
 * reads those headers back from the connection to compute an HMAC-SHA256 signature, so headers
 * must be set before signing. Each request method reloads the default record, and when none exists
 * it logs and returns an empty string instead of throwing.
 */
package org.misatra.systems.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.annotation.PostConstruct;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.misatra.systems.core.model.HikApiAuth;
import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.model.SuccessfulPushLog;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.core.service.hikapi.HikApiAuthService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class HikUtils {

    /**
     * Overwritten by init and by each request method.
     */
    private HikApiAuth hikApiAuth;
    @Autowired
    private HikApiAuthService hikApiAuthService;

    @PostConstruct
    public void init() {
        try {
            // A failure here is only logged, since each request method reloads the record anyway.
            hikApiAuth = hikApiAuthService.getDefaultHikApiAuth();
        } catch (Exception e) {
            String message = LanUtils.getFormattedMessage(e);
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Initializing Settings: "+message);
        }
    }

    public void appendHeaders(HttpURLConnection http, String api) throws OperationFailedException, IOException {
        hikApiAuth = hikApiAuthService.getDefaultHikApiAuth();
        if (hikApiAuth != null) {
            http.setRequestProperty("Accept", "application/json");
            http.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            http.setRequestProperty("header-A", "mySecret");
            // Milliseconds since the epoch; part of the signed string, so it must be set before
            // the signature header.
            http.setRequestProperty("X-Ca-Timestamp", String.valueOf(new Date().getTime()));
            http.setRequestProperty("X-Ca-Key", hikApiAuth.getAppKey());
            // Must stay after the headers above, because generateSignature reads Accept,
            // Content-Type, header-A, X-Ca-Key and X-Ca-Timestamp back from the connection.
            http.setRequestProperty("X-Ca-Signature", generateSignature(http, api));
            // Lists, in lowercase, the three headers that appear in the signed string.
            http.setRequestProperty("X-Ca-Signature-Headers", "header-a,x-ca-key,x-ca-timestamp");
        } else {
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Hik Settings not set!");
        }
    }

    private String generateSignature(HttpURLConnection http, String api) throws OperationFailedException, IOException {
        String signature = "";
        hikApiAuth = hikApiAuthService.getDefaultHikApiAuth();
        if (hikApiAuth != null) {
            // Newline-separated: method, Accept, Content-Type, then name:value lines for header-a,
            // x-ca-key and x-ca-timestamp, then the API path with no trailing newline.
            String stringToSign = "POST\n"
                    + http.getRequestProperty("Accept") + "\n"
                    + http.getRequestProperty("Content-Type") + "\n"
                    + "header-a" + ":" + http.getRequestProperty("header-A") + "\n"
                    + "x-ca-key" + ":" + http.getRequestProperty("X-Ca-Key") + "\n"
                    + "x-ca-timestamp" + ":" + http.getRequestProperty("X-Ca-Timestamp") + "\n"
                    + api;
            try {
                Mac hmacSha256 = Mac.getInstance("HmacSHA256");
                String appSecret = hikApiAuth.getAppSecret();
                byte[] keyBytes = appSecret.getBytes("UTF-8");
                hmacSha256.init(new SecretKeySpec(keyBytes, 0, keyBytes.length, "HmacSHA256"));
                // Keyed with the app secret's UTF-8 bytes; the false flag gives unchunked Base64
                // with no line breaks. On any failure the signature stays empty and is sent as
                // such.
                signature = new String(Base64.encodeBase64(hmacSha256.doFinal(stringToSign.getBytes("UTF-8")), false));
            } catch (Exception e) {
                String message = LanUtils.getFormattedMessage(e);
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR,
                        "Failed to Generate HIK API signature: " + message);
            }
            return signature;
        } else {
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Hik Settings not set!");
        }
        return "";
    }

    public String getHikApiResponse(String api, String requestBody) throws IOException, OperationFailedException {
        hikApiAuth = hikApiAuthService.getDefaultHikApiAuth();
        if (hikApiAuth != null) {
            URL url = new URL(hikApiAuth.getBasePath() + api);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            appendHeaders(http, api);

            byte[] out = requestBody.getBytes(StandardCharsets.UTF_8);
            // Declares the exact body length, which must happen before connect and lets the body
            // stream without buffering.
            http.setFixedLengthStreamingMode(out.length);
            http.connect();
            try (OutputStream os = http.getOutputStream()) {
                os.write(out);
            }

            StringBuilder response = new StringBuilder();
            // HttpURLConnection throws IOException here for error statuses, which propagates to
            // the caller; readLine drops line breaks, so lines are joined without them.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
            }
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO,
                    "HIK API Response Data: " + response);
            return response.toString();
        } else {
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR,
                    "Hik Settings not set!");
        }
        return "";
    }

    public SuccessfulPushLog initializeLog() throws OperationFailedException, IOException {
        SuccessfulPushLog newLog = new SuccessfulPushLog();
        // Null when the file is missing or empty, which leads to the empty identifier below.
        MicroLan microLan = LanUtils.readFromJsonFile(LanUtils.MICRO_LAN_JSON,
                MicroLan.class);
        if (microLan != null) {
            newLog.setMicroLanIdentifier(microLan.getUniqueIdentifier());
        } else {
            // An empty identifier makes BackgroundTaskRunner skip the API lookup.
            newLog.setMicroLanIdentifier("");
        }
        newLog.setSuccessTimeStamp(LanUtils.getIsoFormatDate(new Date()));
        newLog.setCurrentLog(false);
        return newLog;
    }

}
