/*
 * Helpers for the client views: fixed JSON file paths under the ProgramData folder, ISO-8601 date
 * conversion, validation of the HIK API settings DTO, Jackson-based JSON reading and writing, and
 * shortening of error messages. readFromJsonFile and writeToJsonFile both check the .json suffix
 * and create the file and any missing parent folders first, so a first read leaves an empty file
 * behind and returns null.
 */
package org.misatra.systems.views.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;

import org.misatra.systems.dto.HikApiAuthDTO;

public class ClientUtils {
    /**
     * If the ProgramData variable is unset, getenv returns null and each path below starts with
     * the text "null".
     */
    private static final String commonAppData = System.getenv("ProgramData");
    public static final String MICRO_LAN_JSON = commonAppData + "\\Misatra\\data\\micro-lan.json";
    public static final String HIK_SETTINGS_JSON = commonAppData + "\\Misatra\\data\\hik-settings.json";
    public static final String USER_PROMPTS_JSON = commonAppData + "\\Misatra\\data\\user-prompts.json";

    public static String getIsoFormatDate(Date date) {
        // The XXX pattern prints the zone offset in +03:00 form, or Z when the offset is zero.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        isoFormat.setTimeZone(TimeZone.getDefault());
        return isoFormat.format(date);
    }

    public static String changeIsoToHrFormat(String isoDate) {
        // Keeps the wall-clock time written in the input and drops its offset, with no conversion
        // to the local zone.
        OffsetDateTime odt = OffsetDateTime.parse(isoDate);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return odt.format(formatter);
    }

    public static Date fromIsoToDate(String isoDate) {
        OffsetDateTime odt = OffsetDateTime.parse(isoDate, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        // Unlike changeIsoToHrFormat, the offset is applied here, since the result is an absolute
        // instant.
        return Date.from(odt.toInstant());
    }

    public static void validateHikApiAuthDTO(HikApiAuthDTO hikApiAuth) throws Exception {
        // Checks run in order and the first failure throws; the organization name is never
        // checked, so it may be blank.
        Validate.notNull(hikApiAuth, "Hik Api Auth is cannot be null!");
        Validate.hasText(hikApiAuth.getAppKey(), "Api Key is required!");
        Validate.hasText(hikApiAuth.getAppSecret(), "Api Secret is required!");
        Validate.hasText(hikApiAuth.getBasePath(), "Api Base URL is required!");
        Validate.hasText(hikApiAuth.getMiddlewareUrl(), "Middleware URL is required!");
        Validate.hasText(hikApiAuth.getEmail(), "Email is required!");
        Validate.isValidEmail(hikApiAuth.getEmail());
    }

    public static void writeToJsonFile(Object object, String filePath) throws Exception {
        validateIsJsonFile(filePath);
        File file = new File(filePath);
        createFileIfNotExists(file);
        ObjectMapper mapper = new ObjectMapper();
        // Replaces the whole file content with the compact JSON form of the object.
        mapper.writeValue(file, object);
    }

    public static <T> T readFromJsonFile(String filePath, Class<T> klass) throws Exception {
        validateIsJsonFile(filePath);
        File file = new File(filePath);
        // A true result means the file was just created empty, so there is nothing to parse.
        if (!createFileIfNotExists(file)) {
            if (file.length() > 0) {
                ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
                /*
                 * Ignore the isSaved/isNew properties the class exposes,
                 * which Jackson would otherwise pick up by default
                 **/
                mapper.addMixIn(klass, IgnoreMethodsMixin.class);
                return mapper.readValue(file, klass);
            }
        }
        return null;
    }

    public static void validateIsJsonFile(String filePath) throws Exception {
        // The check is case-sensitive, so a path ending in .JSON is rejected.
        if (!filePath.endsWith(".json")) {
            throw new Exception("The file path should be `json` format");
        }
    }

    private static boolean createFileIfNotExists(File file) throws IOException {
        File parentDir = file.getParentFile(); // Get parent directory of the file
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs(); // Create missing parent directories
        }
        if (!file.exists()) { //Create the file if it does not exist
            // Returns true only when this call created the file.
            return file.createNewFile(); // Return true if the file was created, false if it already existed
        }
        return false; // If the file existed, return false (indicating not created)
    }

    public static String getFormattedMessage(Exception e) {
        return getFormattedMessage(e.getMessage());
    }

    public static String getFormattedMessage(String message) {
        // A 150-character message becomes its first 100 characters plus "...", 103 in all;
        // messages of 100 or fewer characters pass unchanged, and null becomes an empty string.
        return message == null ? "" : message.length() > 100 ? message.substring(0, 100) + "..." : message;
    }
}
