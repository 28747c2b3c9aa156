package rs.lib.event;

import java.util.ArrayList;

import rs.lib.h.b_2;
import rs.lib.h.d_2;

/**
 * Calls its listeners, in the order they were added, on the thread that dispatches.
 */
public class Signal {
    private final ArrayList<d_2> myListeners = new ArrayList<>();
    private final ArrayList<d_2> myOnceListeners = new ArrayList<>();

    public void add(d_2 listener) {
        if (!myListeners.contains(listener)) myListeners.add(listener);
    }

    public void addOnce(d_2 listener) {
        add(listener);
        myOnceListeners.add(listener);
    }

    public void remove(d_2 listener) {
        myListeners.remove(listener);
        myOnceListeners.remove(listener);
    }

    public void dispatch(b_2 e) {
        if (myListeners.isEmpty()) return;
        d_2[] listeners = myListeners.toArray(new d_2[myListeners.size()]);
        for (d_2 listener : listeners) {
            // A listener removed by an earlier one during this dispatch is skipped.
            if (!myListeners.contains(listener)) continue;
            if (myOnceListeners.remove(listener)) myListeners.remove(listener);
            listener.onEvent(e);
        }
    }
}
