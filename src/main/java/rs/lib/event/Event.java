package rs.lib.event;

import rs.lib.h.b_2;

public class Event extends b_2 {
    public Event(String type) {
        super(type);
    }
}
