package rs.lib.util;

/**
 * Obfuscated name of {@link RsUtil}.
 */
public class i extends RsUtil {
    public static boolean a(Object a, Object b) {
        return equal(a, b);
    }

    public static void a(boolean condition, String message) {
        assertTrue(condition, message);
    }

    public static void a(int expected, int actual) {
        assertEquals(expected, actual);
    }
}
