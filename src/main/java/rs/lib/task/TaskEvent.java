package rs.lib.task;

import rs.lib.event.Event;

/**
 * Task event; its target is the task.
 */
public class TaskEvent extends Event {
    public TaskEvent(String type) {
        super(type);
    }

    public TaskEvent(String type, Task task) {
        super(type);
        setTarget(task);
    }

    public Task getTask() {
        // Null when made with the type-only constructor.
        return (Task) getTarget();
    }
}
