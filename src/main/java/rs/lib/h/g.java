package rs.lib.h;

/**
 * Listener of a {@link rs.lib.event.TypedSignal}.
 */
public interface g<T> {
    void onValue(T value);
}
