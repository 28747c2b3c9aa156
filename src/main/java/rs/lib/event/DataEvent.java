/*
 * Value event whose payload is stored in both value and data.
 */
package rs.lib.event;

public class DataEvent extends ValueEvent {
    public Object data;

    public DataEvent(String type, Object data) {
        super(type, data);
        this.data = data;
    }
}
