/*
 * Static logging helpers that all end in Timber. The short names d, i, w and e pass the message
 * and its format arguments straight to Timber, and every longer name forwards to one of them, so a
 * change to one of the four covers its aliases too. The two Throwable forms log the exception with
 * no message through Timber.e.
 */
package logging;

import timber.log.Timber;

/**
 * The app's one logger, over Timber. Each version of the code calls it by its own names, so it
 * offers each of them.
 */
public final class Log2 {

    private Log2() {
    }

    public static void d(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void i(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void w(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void e(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void debug(String message, Object... args) {
        d(message, args);
    }

    public static void info(String message, Object... args) {
        i(message, args);
    }

    public static void warn(String message, Object... args) {
        w(message, args);
    }

    public static void error(String message, Object... args) {
        e(message, args);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }

    public static void exception(Throwable t) {
        error(t);
    }

    public static void log(String message, Object... args) {
        d(message, args);
    }

    public static void logFormat(String message, Object... args) {
        d(message, args);
    }

    public static void logDebug(String message, Object... args) {
        d(message, args);
    }

    public static void logInfo(String message, Object... args) {
        i(message, args);
    }

    public static void logWarning(String message, Object... args) {
        w(message, args);
    }

    public static void logException(Throwable t) {
        error(t);
    }
}
