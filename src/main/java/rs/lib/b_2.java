package rs.lib;

/**
 * Obfuscated name of {@link Logger}, with the debug switches of the obfuscated callers.
 */
public class b_2 extends Logger {
    // debug logging
    public static boolean a = RsDebug.enabled;
    // verbose weather logging
    public static boolean A = false;
    // throw on internal errors instead of logging them
    public static boolean c = false;
    // timing logs
    public static boolean r = false;

    public static void a(String message) {
        log(message);
    }

    public static void a(String tag, String format, Object... args) {
        log(tag, format, args);
    }

    public static void b(String message) {
        warn(message);
    }

    public static void c(String message, String detail) {
        error(message + "\n" + detail);
    }

    public static void e(String message) {
        reportError(message, null);
    }

    public static void e(String message, String detail) {
        reportError(message, detail);
    }
}
