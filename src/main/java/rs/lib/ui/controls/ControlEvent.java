package rs.lib.ui.controls;

import rs.lib.event.Event;

/** A UI event of a control; handlers are found by its class and optional name. */
public class ControlEvent extends Event {
    public String name;

    /**
     * type goes to Event; name is stored as given, without checks.
     */
    public ControlEvent(String type, String name) {
        super(type);
        this.name = name;
    }
}
