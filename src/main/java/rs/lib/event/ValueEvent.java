/*
 * Event that carries one untyped payload in the public value field.
 */
package rs.lib.event;

public class ValueEvent extends Event {
    public Object value;

    public ValueEvent(String type, Object value) {
        super(type);
        this.value = value;
    }
}
