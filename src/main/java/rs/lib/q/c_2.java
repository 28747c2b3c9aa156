package rs.lib.q;

/**
 * Task launch event: a new task has started.
 */
public class c_2 extends f_2 {
    public c_2(d_2 task) {
        super("launch", task);
    }
}
