package rs.lib.collections;

import java.util.List;

public class CollectionUtil {
    // A test of one item: find() sets {@code item} before each call of test().
    public static abstract class Condition<T> {
        protected T item;

        protected abstract boolean test();
    }

    /**
     * Returns the first item that passes, or null when none does. A null item that passes looks
     * the same as no match.
     */
    public static <T> T find(List<T> list, Condition<T> condition) {
        for (T item : list) {
            condition.item = item;
            if (condition.test()) return item;
        }
        return null;
    }
}
