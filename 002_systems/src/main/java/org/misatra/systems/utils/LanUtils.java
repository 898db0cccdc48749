/*
 * Static helpers for ISO date strings, HIK settings validation, JSON files under the Windows
 * ProgramData folder, and message truncation for logs. Both JSON file methods insist on a .json
 * path and create the file and its folders when absent, so a first read yields null rather than an
 * error.
 */
package org.misatra.systems.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;

import org.misatra.systems.core.model.HikApiAuth;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;

public class LanUtils {

    /**
     * If the ProgramData variable is unset this is null, and the paths below begin with the text
     * null.
     */
    private static final String commonAppData = System.getenv("ProgramData");
    public static final String MICRO_LAN_JSON = commonAppData + "\\Misatra\\data\\micro-lan.json";
    public static final String HIK_SETTINGS_JSON = commonAppData + "\\Misatra\\data\\hik-settings.json";
    public static final String USER_PROMPTS_JSON = commonAppData + "\\Misatra\\data\\user-prompts.json";
    public static final String SERVICE_SETTINGS_JSON = commonAppData + "\\Misatra\\data\\service-settings.json";

    //Start Date Utils    
    public static String getIsoFormatDate(Date date) {
        // XXX prints the zone offset with a colon, such as +03:00, or Z when the offset is zero.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        isoFormat.setTimeZone(TimeZone.getDefault());
        return isoFormat.format(date);
    }

    public static String changeIsoToHrFormat(String isoDate) {
        OffsetDateTime odt = OffsetDateTime.parse(isoDate);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Keeps the wall-clock time in the string's own offset and drops the offset itself.
        return odt.format(formatter);
    }

    public static Date fromIsoToDate(String isoDate) {
        OffsetDateTime odt = OffsetDateTime.parse(isoDate, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        return Date.from(odt.toInstant());
    }

    //End Date Utils
    //Start Validation Utils 
    public static void validateHikApiAuth(HikApiAuth hikApiAuth) throws ValidationFailedException {
        // Checks run in this order, with the email format checked only after its presence.
        Validate.notNull(hikApiAuth, "Hik Api Auth is cannot be null!");
        Validate.hasText(hikApiAuth.getAppKey(), "Api Key is required!");
        Validate.hasText(hikApiAuth.getAppSecret(), "Api Secret is required!");
        Validate.hasText(hikApiAuth.getBasePath(), "Api Base URL is required!");
        Validate.hasText(hikApiAuth.getMiddlewareUrl(), "Middleware URL is required!");
        Validate.hasText(hikApiAuth.getEmail(), "Email is required!");
        Validate.isValidEmail(hikApiAuth.getEmail());
    }

    //End Validation Utils 
    //Start Lan Utils    
    public static void writeToJsonFile(Object object, String filePath) throws IOException, OperationFailedException {
        validateIsJsonFile(filePath);
        File file = new File(filePath);
        createFileIfNotExists(file);
        ObjectMapper mapper = new ObjectMapper();
        // Replaces the whole file content with the object's JSON.
        mapper.writeValue(file, object);
    }

    public static <T> T readFromJsonFile(String filePath, Class<T> klass) throws OperationFailedException, IOException {
        validateIsJsonFile(filePath);
        File file = new File(filePath);
        // createFileIfNotExists returns true only when it just made the file, so a new file or a
        // zero-length existing one returns null without parsing.
        if (!createFileIfNotExists(file) && file.length() > 0) {
            ObjectMapper mapper = new ObjectMapper()
                    .enable(SerializationFeature.INDENT_OUTPUT);
            // Hides isSaved and isNew on the target class so they are not treated as JSON
            // properties.
            mapper.addMixIn(klass, IgnoreMethodsMixin.class);
            return mapper.readValue(file, klass);
        }
        return null;
    }

    public static void validateIsJsonFile(String filePath) throws OperationFailedException {
        // Case-sensitive, so a path ending in .JSON is rejected.
        if (!filePath.endsWith(".json")) {
            throw new OperationFailedException("The file path should be `json` format");
        }
    }

    private static boolean createFileIfNotExists(File file) throws IOException {
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        if (!file.exists()) {
            return file.createNewFile(); // returns true if created
        }
        return false;
    }

    public static String getFormattedMessage(Exception e){
        return getFormattedMessage(e.getMessage());
    }
    public static String getFormattedMessage(String message){
        // Null becomes empty; a 150-character message becomes its first 100 characters plus ...,
        // 103 in all.
        return message == null ? "" : (message.length() > 100 ? message.substring(0, 100) + "..." : message);
    }
    //End Lan Utils
    
}
