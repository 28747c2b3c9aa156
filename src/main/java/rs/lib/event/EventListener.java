package rs.lib.event;

import rs.lib.h.b_2;
import rs.lib.h.d_2;

public interface EventListener extends d_2 {
    void onEvent(Event e);

    default void onEvent(b_2 e) {
        onEvent((Event) e);
    }
}
