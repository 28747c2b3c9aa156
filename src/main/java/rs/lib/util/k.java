package rs.lib.util;

/**
 * Cache-busting token for request URLs.
 */
public class k {
    public static String a() {
        return Long.toString(System.currentTimeMillis(), 36);
    }
}
