package rs.lib.h;

/**
 * Base event: a type name and the object that sent it.
 */
public class b_2 {
    public boolean consumed;
    private String myType;
    private Object myTarget;

    public b_2(String type) {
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
