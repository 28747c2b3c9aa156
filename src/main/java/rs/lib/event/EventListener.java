/*
 * Callback that a Signal calls with each event it dispatches.
 */
package rs.lib.event;

public interface EventListener {
    void onEvent(Event e);
}
