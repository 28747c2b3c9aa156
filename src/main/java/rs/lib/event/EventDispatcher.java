package rs.lib.event;

import rs.lib.h.e_2;

/**
 * An object that is its own signal: listeners added to it get what it dispatches.
 */
public class EventDispatcher extends e_2 {
    public void dispatchEvent(Event e) {
        e.setTarget(this);
        dispatch(e);
    }
}
