/*
 * Writes prefixed log lines to standard output, with a process-wide switch that silences only
 * debug lines. Overloads that take a class prepend its simple name. An overload given a null
 * class, or a null or debug severity, hands off to a simpler one, so all debug text ends in
 * log(String).
 */
package org.misatra.systems.core.shared;

public class CustomLogger {
    /**
     * Static and shared by every caller; only debug output checks it, while error, info and
     * warning lines always print.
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
        }
        else {
            if (CONSOLE_LOG) {
                System.out.println("DEBUG: " + klass.getSimpleName() + ":- " + log);
            }
        }
    }

    public static void log(LogSeverity logSeverity, String log) {
        // A null severity is treated the same as debug.
        if (logSeverity == null || logSeverity.equals(LogSeverity.LEVEL_DEBUG)) {
            log(log);
        }
        else {
            if (logSeverity.equals(LogSeverity.LEVEL_ERROR)) {
                System.out.println("ERROR: " + log);
            } else if (logSeverity.equals(LogSeverity.LEVEL_INFO)) {
                System.out.println("INFO: " + log);
            }
            else {
                // Reached only for LEVEL_WARN, the one constant left after the checks above.
                System.out.println("WARNING: " + log);
            }
        }
    }

    public static void log(Class<?> klass, LogSeverity logSeverity, String log) {
        if (klass == null)  {
            log(logSeverity, log);
        }
        else {
            if (logSeverity == null || logSeverity.equals(LogSeverity.LEVEL_DEBUG)) {
                log(log);
            } else {
                if (logSeverity.equals(LogSeverity.LEVEL_ERROR)) {
                    System.out.println("ERROR: " + klass.getSimpleName() + ":- " + log);
                } else if (logSeverity.equals(LogSeverity.LEVEL_WARN)) {
                    System.out.println("WARNING: " + klass.getSimpleName() + ":- " + log);
                } else {
                    // Reached only for LEVEL_INFO, since debug, error and warn are handled
                    // earlier.
                    System.out.println("INFO: " + klass.getSimpleName() + ":- " + log);
                }
            }
        }
    }

    public enum LogSeverity {
        LEVEL_DEBUG, LEVEL_INFO, LEVEL_ERROR, LEVEL_WARN
    }
}
