/*
 * Null-tolerant equality and assertions that throw when they fail.
 */
package rs.lib.util;

import rs.lib.RsSystem;

public class RsUtil {
    public static boolean equal(Object a, Object b) {
        // Two nulls are equal; a null never equals a non-null.
        return a == null ? b == null : a.equals(b);
    }

    public static void assertMainThread() {
        // Off the main thread this throws RuntimeException, not AssertionError.
        if (!RsSystem.geti().mainThread.isCurrent()) throw new RuntimeException("Not main thread");
    }

    public static void assertTrue(boolean condition, String message) {
        if (!condition) throw new AssertionError(message);
    }

    public static void assertEquals(int expected, int actual) {
        if (expected != actual) throw new AssertionError("expected " + expected + ", actual " + actual);
    }
}
