package yo.lib.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a Closeable, doing nothing for null and swallowing any IOException from close.
 */
public class IoUtils {

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
