/*
 * Wraps an Android MotionEvent as a library event of type "motion", with a time supplied by the
 * caller. The position and action checks all read the wrapped MotionEvent, so it must not be null.
 */
package rs.lib.display;

import android.view.MotionEvent;

import rs.lib.event.Event;

/** A touch on the stage. A control sets passThrough to let the controls below it get the touch too. */
public class TouchEvent extends Event {
    public boolean passThrough;
    private final MotionEvent myMotionEvent;
    private final long myTime;

    public TouchEvent(MotionEvent motionEvent, long time) {
        super("motion");
        myMotionEvent = motionEvent;
        myTime = time;
    }

    public MotionEvent getMotionEvent() {
        return myMotionEvent;
    }

    public long getTime() {
        return myTime;
    }

    public float getX() {
        return myMotionEvent.getX();
    }

    public float getY() {
        return myMotionEvent.getY();
    }

    /**
     * getActionMasked drops the pointer index, so a second finger going down gives
     * ACTION_POINTER_DOWN, which matches none of these four checks.
     */
    public boolean isDown() {
        return myMotionEvent.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    public boolean isMove() {
        return myMotionEvent.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    public boolean isUp() {
        return myMotionEvent.getActionMasked() == MotionEvent.ACTION_UP;
    }

    public boolean isCancel() {
        return myMotionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL;
    }
}
