/*
 * Static helpers for the client: fixed JSON data-file paths under the Windows ProgramData folder,
 * conversions between ISO-8601 offset strings, readable strings and Date, field checks on an API
 * auth DTO, Jackson-based JSON file read and write, and message trimming for display. Writing and
 * reading share one path check and one file-creating helper. Both therefore create any missing
 * folders and an empty file on first use, and reading a fresh or empty file gives null.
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
     * Read once at class load; the paths below join it with backslash separators, so they are
     * Windows-style paths.
     */
    private static final String commonAppData = System.getenv("ProgramData");
    public static final String MICRO_LAN_JSON = commonAppData + "\\Corvane\\data\\micro-lan.json";
    public static final String SERVICE_SETTINGS_JSON = commonAppData + "\\Corvane\\data\\service-settings.json";
    public static final String USER_PROMPTS_JSON = commonAppData + "\\Corvane\\data\\user-prompts.json";


    /**
     * Formats a date as an ISO date in the default time zone,
     * e.g. 2022-06-07T20:59:59+03:00
     */
    public static String getIsoFormatDate(Date date){
        // XXX prints the offset with a colon, e.g. +03:00, and prints Z when the default zone is
        // at zero offset.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        TimeZone tz = TimeZone.getDefault();
        isoFormat.setTimeZone(tz);
        return isoFormat.format(date);
    }

    /**
     * This method will change Iso format date i.e. 2022-06-07T20:59:59+03:00 to format 2022-06-07 20:59:59
     * @param isoDate -isoFormat date
     * @return format date 2022-06-07 20:59:59
     */
    public static String changeIsoToHrFormat(String isoDate) {
        // The offset is parsed but dropped on output, so wall-clock time is kept:
        // 2022-06-07T20:59:59+03:00 becomes 2022-06-07 20:59:59, not a UTC time. Input without an
        // offset fails to parse and throws.
        OffsetDateTime odt = OffsetDateTime.parse(isoDate);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return odt.format(formatter);
    }

    /**
     * This will convert an IsoDate i.e. 2022-06-07T20:59:59+03:00 to a Date
     */
    public static Date fromIsoToDate(String isoDate) {
        // Unlike changeIsoToHrFormat, the offset is applied: 2022-06-07T20:59:59+03:00 becomes the
        // instant 2022-06-07T17:59:59Z.
        OffsetDateTime odt = OffsetDateTime.parse(isoDate, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        return Date.from(odt.toInstant());
    }

    /**
     * Checks run in order and the first failure sets the message; the email must have text before
     * its format is checked.
     */
    public static void validateHikApiAuthDTO(HikApiAuthDTO hikApiAuth) throws Exception {
        Validate.notNull(hikApiAuth, "Hik Api Auth is cannot be null!");
        Validate.hasText(hikApiAuth.getAppKey(), "Api Key is required!");
        Validate.hasText(hikApiAuth.getAppSecret(), "Api Secret is required!");
        Validate.hasText(hikApiAuth.getBasePath(), "Api Base URL is required!");
        Validate.hasText(hikApiAuth.getMiddlewareUrl(), "Middleware URL is required!");
        Validate.hasText(hikApiAuth.getEmail(), "Email is required!");
        Validate.isValidEmail(hikApiAuth.getEmail());
    }

    public static void writeToJsonFile(Object object, String filePath) throws Exception{
        // Runs before any file or folder is created, so a wrong extension leaves the disk
        // untouched.
        validateIsJsonFile(filePath);
        File file = new File(filePath);
        createFileIfNotExists(file);
        ObjectMapper mapper = new ObjectMapper();
        mapper.writeValue(file, object);
    }

    public static <T> T readFromJsonFile(String filePath, Class<T> klass) throws Exception{
        validateIsJsonFile(filePath);
        File file = new File(filePath);
        // True means the file did not exist and is now empty, so there is nothing to parse.
        if(createFileIfNotExists(file)){
            return null; // newly created, empty file
        }
        if(file.length() <= 0){
            return null;
        }
        ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
        // Add the mix-in to ignore methods for the target class
        mapper.addMixIn(klass, IgnoreMethodsMixin.class);
        return mapper.readValue(file, klass);
    }

    public static void validateIsJsonFile(String filePath) throws Exception {
        // Case-sensitive suffix test: data.JSON is rejected, and a null path throws
        // NullPointerException.
        boolean isJsonFile = filePath.endsWith(".json");
        if(!isJsonFile){
            throw new Exception("The file path should be `json` format");
        }
    }

    /**
     * Returns true only when this call created the file, false when it already existed.
     */
    private static boolean createFileIfNotExists(File file) throws IOException {
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs(); // Create the directories if they don't exist
        }
        if(!file.exists()){
            return file.createNewFile(); // Create the file
        }
        return false;
    }




    public static String getFormattedMessage(Exception e){
        return getFormattedMessage(e.getMessage());
    }

    public static String getFormattedMessage(String message){
        // Caps the text at 100 characters plus an ellipsis: a 150-character message becomes its
        // first 100 characters and "...", 103 in all. A null message gives an empty string.
        return message == null ? "" : message.length() > 100 ? message.substring(0, 100) + "..." : message;
    }


}
