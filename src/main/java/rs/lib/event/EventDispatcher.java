package rs.lib.event;

/**
 * An object that is its own signal: listeners added to it get what it dispatches.
 */
public class EventDispatcher extends Signal {
    public void dispatchEvent(Event e) {
        // Any target set earlier is replaced by this dispatcher.
        e.setTarget(this);
        dispatch(e);
    }
}
