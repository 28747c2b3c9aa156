package rs.lib.task;

/**
 * Task launch event: a new task has started.
 */
public class TaskLaunchEvent extends TaskEvent {
    public TaskLaunchEvent(Task task) {
        // Type is always "launch".
        super("launch", task);
    }
}
