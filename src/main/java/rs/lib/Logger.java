/*
 * Routes library messages to Android's log, and reported errors also to Crashlytics as logged
 * exceptions. Debug and info lines are written only while enabled is on, and their format strings
 * use Locale.US so numbers read the same on every device.
 */
package rs.lib;

import java.util.Locale;

import com.crashlytics.android.Crashlytics;

/**
 * The library log: Android's log, and the crash-report service for errors worth reporting.
 */
public class Logger {
    private static final String TAG = "rs";

    /**
     * Gates only log and info; warn, error and reportError always write.
     */
    public static boolean enabled = true;

    public static void log(String message) {
        if (enabled) android.util.Log.d(TAG, message);
    }

    public static void log(String tag, String format, Object... args) {
        if (enabled) android.util.Log.d(tag, String.format(Locale.US, format, args));
    }

    public static void info(String tag, String format, Object... args) {
        if (enabled) android.util.Log.i(tag, String.format(Locale.US, format, args));
    }

    public static void warn(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void error(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void error(String message, String detail) {
        error(message + "\n" + detail);
    }

    public static void reportError(String message) {
        reportError(message, null);
    }

    public static void reportError(String message, String detail) {
        // A null detail gives just the message; otherwise a newline joins message and detail into
        // a new RuntimeException, whose stack trace starts in this call.
        reportError(new RuntimeException(detail == null ? message : message + "\n" + detail));
    }

    public static void reportError(Throwable e) {
        android.util.Log.e(TAG, e.getMessage(), e);
        Crashlytics.logException(e);
    }
}
