package rs.lib.event;

import java.util.ArrayList;

import rs.lib.h.g;

/**
 * A signal that hands one value of type T to its listeners.
 */
public class TypedSignal<T> {
    private final ArrayList<g<T>> myListeners = new ArrayList<>();

    public void add(g<T> listener) {
        if (!myListeners.contains(listener)) myListeners.add(listener);
    }

    public void a(g<T> listener) {
        add(listener);
    }

    public void dispatch(T value) {
        ArrayList<g<T>> listeners = new ArrayList<>(myListeners);
        for (g<T> listener : listeners) {
            listener.onValue(value);
        }
    }
}
