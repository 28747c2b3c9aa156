package rs.lib.event;

/**
 * Base event: a type name and the object that sent it.
 */
public class Event {
    /**
     * Signal.dispatch does not stop on this flag; listeners check it themselves.
     */
    public boolean consumed;
    private String myType;
    private Object myTarget;

    public Event(String type) {
        myType = type;
    }

    public String getType() {
        return myType;
    }

    public Object getTarget() {
        return myTarget;
    }

    public void setTarget(Object target) {
        myTarget = target;
    }
}
