package rs.lib.event;

import java.util.ArrayList;

/**
 * A signal that hands one value of type T to its listeners.
 */
public class TypedSignal<T> {
    private final ArrayList<TypedListener<T>> myListeners = new ArrayList<>();

    public void add(TypedListener<T> listener) {
        // Duplicates are ignored.
        if (!myListeners.contains(listener)) myListeners.add(listener);
    }

    public void dispatch(T value) {
        // Copy, so a listener may add others; new ones get only later values.
        ArrayList<TypedListener<T>> listeners = new ArrayList<>(myListeners);
        for (TypedListener<T> listener : listeners) {
            listener.onValue(value);
        }
    }
}
