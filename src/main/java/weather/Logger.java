/*
 * Wraps android.util.Log. Debug messages go straight to Log.d, and null ones are dropped. Every
 * error variant funnels into logInternal, which picks a Log.e overload based on which of message
 * and throwable are present.
 */
package weather;

import android.util.Log;

public abstract class Logger {

    public static void debug(String tag, String msg) {
        if (msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        logInternal(tag, msg, null);
    }

    /**
     * A lone Throwable argument is logged as the cause instead of being formatted. Otherwise msg
     * is a format string, so ("code %d", 5) logs "code 5".
     */
    public static void errorFormatted(final String tag, final String msg, final Object... params) {
        if (params != null && params.length == 1 && params[0] instanceof Throwable) {
            logInternal(tag, msg, (Throwable) params[0]);
        } else if (msg != null && params != null) {
            logInternal(tag, String.format(msg, params), null);
        } else {
            logInternal(tag, msg, null);
        }
    }

    public static void errorWithThrowable(String tag, Throwable throwable) {
        logInternal(tag, null, throwable);
    }

    /**
     * Nothing is logged when both are null.
     */
    private static void logInternal(String tag, String msg, Throwable throwable) {
        if (msg != null || throwable != null) {
            if (msg != null && throwable == null) {
                Log.e(tag, msg);
            } else if (msg != null && throwable != null) {
                // Without a throwable message, msg is logged as is and the throwable still
                // supplies its stack trace.
                if (throwable.getMessage() == null) {
                    Log.e(tag, msg, throwable);
                } else {
                    // Appends the throwable's own message, so "Load failed" with cause message
                    // "timeout" logs "Load failed: timeout".
                    Log.e(tag, String.format("%s: %s", msg, throwable.getMessage()), throwable);
                }
            } else if (msg == null && throwable != null) {
                Log.e(tag, throwable.getMessage(), throwable);
            }
        }
    }
}
