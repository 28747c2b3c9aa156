/*
 * Tells whether a URI string uses the file scheme; null gives false.
 */
package rs.lib.util;

public class UriUtil {
    public static boolean isFileUri(String uri) {
        return uri != null && uri.startsWith("file://");
    }
}
