/*
 * Receives a tween's end event after its last value is set.
 */
package rs.lib.animation;

public interface TweenListener {
    void onEnd(TweenEvent event);
}
