/*
 * An event that carries its tween; Tween sends it with type "end".
 */
package rs.lib.animation;

import rs.lib.event.Event;

public class TweenEvent extends Event {
    public final Tween tween;

    public TweenEvent(String type, Tween tween) {
        super(type);
        this.tween = tween;
    }
}
