package rs.lib;

/**
 * A task error: an id to tell errors apart, and a message.
 */
public class q_2 extends Exception {
    private final String myId;

    public q_2(String id, String message) {
        super(message);
        myId = id;
    }

    public String a() {
        return myId;
    }
}
