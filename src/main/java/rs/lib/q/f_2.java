package rs.lib.q;

import rs.lib.event.Event;

/**
 * Task event; its target is the task.
 */
public class f_2 extends Event {
    public f_2(String type) {
        super(type);
    }

    public f_2(String type, d_2 task) {
        super(type);
        setTarget(task);
    }

    public d_2 a() {
        return (d_2) getTarget();
    }
}
