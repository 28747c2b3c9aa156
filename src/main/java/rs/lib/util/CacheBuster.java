package rs.lib.util;

/**
 * Cache-busting token for request URLs.
 */
public class CacheBuster {
    public static String getToken() {
        // Base-36 milliseconds: a short token that differs between calls a millisecond or more
        // apart.
        return Long.toString(System.currentTimeMillis(), 36);
    }
}
