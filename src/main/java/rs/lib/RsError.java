package rs.lib;

/**
 * A task error: an id to tell errors apart, and a message.
 */
public class RsError extends Exception {
    /**
     * Errors are told apart by this id, not by the message.
     */
    private final String myId;

    public RsError(String id, String message) {
        super(message);
        myId = id;
    }

    public String getId() {
        return myId;
    }
}
