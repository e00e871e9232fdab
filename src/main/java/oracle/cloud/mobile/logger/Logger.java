/*
 * Static helpers that pass a tag and message, and optionally a throwable, straight to
 * android.util.Log at debug or error level.
 */
package oracle.cloud.mobile.logger;

import android.util.Log;

/**
 * Writes the library's messages to the Android log.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
