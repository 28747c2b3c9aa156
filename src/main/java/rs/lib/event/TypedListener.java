package rs.lib.event;

/**
 * Listener of a {@link rs.lib.event.TypedSignal}.
 */
public interface TypedListener<T> {
    /**
     * Gets each dispatched value, in the order listeners were added.
     */
    void onValue(T value);
}
