package rs.lib.event;

import java.util.ArrayList;

/**
 * Calls its listeners, in the order they were added, on the thread that dispatches.
 */
public class Signal {
    private final ArrayList<EventListener> myListeners = new ArrayList<>();
    private final ArrayList<EventListener> myOnceListeners = new ArrayList<>();

    public void add(EventListener listener) {
        // Duplicates are ignored, so a listener is called at most once per dispatch.
        if (!myListeners.contains(listener)) myListeners.add(listener);
    }

    public void addOnce(EventListener listener) {
        add(listener);
        // Adding an already added listener this way makes it a once listener.
        myOnceListeners.add(listener);
    }

    public void remove(EventListener listener) {
        myListeners.remove(listener);
        myOnceListeners.remove(listener);
    }

    public void dispatch(Event e) {
        if (myListeners.isEmpty()) return;
        // Snapshot: listeners added during this dispatch first hear the next one.
        EventListener[] listeners = myListeners.toArray(new EventListener[myListeners.size()]);
        for (EventListener listener : listeners) {
            // A listener removed by an earlier one during this dispatch is skipped.
            if (!myListeners.contains(listener)) continue;
            // A once listener is removed before it runs, so a nested dispatch from inside it does
            // not call it again.
            if (myOnceListeners.remove(listener)) myListeners.remove(listener);
            listener.onEvent(e);
        }
    }
}
