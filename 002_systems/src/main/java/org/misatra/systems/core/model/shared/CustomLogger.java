/*
 * Writes log lines to standard output, prefixed by severity and, when a class is given, by its
 * simple name. The static CONSOLE_LOG flag, changed through printConsoleLogs, gates only DEBUG
 * lines, while ERROR, WARNING and INFO lines print whatever it holds. The overloads hand off to
 * simpler ones: a null class falls back to the class-less form, and a null or debug severity falls
 * back to the flag-checked debug path.
 */
package org.misatra.systems.core.model.shared;

public class CustomLogger {
    /**
     * One setting for the whole process; false silences debug output from every overload, since
     * each debug line checks it.
     */
    private static boolean CONSOLE_LOG = true;

    public static void printConsoleLogs(boolean printLogs) {
        CONSOLE_LOG = printLogs;
    }

    public static void log(String log) {
        if (CONSOLE_LOG) {
            System.out.println("DEBUG: " + log);
        }
    }

    public static void log(Class<?> klass, String log) {
        if (klass == null) {
            log(log);
        } else {
            if (CONSOLE_LOG) {
                System.out.println("DEBUG: " + klass.getSimpleName() + ":- " + log);
            }
        }
    }

    public static void log(LogSeverity logSeverity, String log) {
        // Non-debug severities skip the CONSOLE_LOG check, so error lines still show when debug
        // logging is switched off.
        if (logSeverity != null && !logSeverity.equals(LogSeverity.LEVEL_DEBUG)) {
            if (logSeverity.equals(LogSeverity.LEVEL_ERROR)) {
                System.out.println("ERROR: " + log);
            } else {
                System.out.println("WARNING: " + log);
            }
        } else {
            log(log);
        }
    }

    public static void log(final Class<?> klass, LogSeverity logSeverity, String log) {
        if (klass == null) {
            log(logSeverity, log);
        } else {
            if (logSeverity != null && !logSeverity.equals(LogSeverity.LEVEL_DEBUG)) {
                if (logSeverity.equals(LogSeverity.LEVEL_ERROR)) {
                    System.out.println("ERROR: " + klass.getSimpleName() + ":- " + log);
                } else if (logSeverity.equals(LogSeverity.LEVEL_WARN)) {
                    System.out.println("WARNING: " + klass.getSimpleName() + ":- " + log);
                } else {
                    System.out.println("INFO: " + klass.getSimpleName() + ":- " + log);
                }
            } else {
                log(log);
            }
        }
    }

    public enum LogSeverity {
        LEVEL_DEBUG, LEVEL_INFO, LEVEL_ERROR, LEVEL_WARN
    }
}
