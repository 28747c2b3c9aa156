/*
 * Data event under another name; it adds no fields or behaviour.
 */
package rs.lib.event;

public class ObjectEvent extends DataEvent {
    public ObjectEvent(String type, Object data) {
        super(type, data);
    }
}
