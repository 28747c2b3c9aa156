package rs.lib.h;

/**
 * Event listener.
 */
public interface d_2 {
    void onEvent(b_2 e);
}
