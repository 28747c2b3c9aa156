package rs.lib.service;

/**
 * Remembers when the user last acted.
 */
public class ActivityTracker {
    /**
     * 0 until the first touch; wall-clock time, so it moves when the clock is set.
     */
    private long myLastTouchMs;

    public void touch() {
        myLastTouchMs = System.currentTimeMillis();
    }

    public long getLastTouchMs() {
        return myLastTouchMs;
    }
}
