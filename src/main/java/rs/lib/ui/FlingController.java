/*
 * Touch handlers keep the last x position, event time and speed, and onTouchUp drops the speed to
 * zero when the finger rested more than 100 ms. startFling() then runs a 16 ms timer whose ticks
 * turn the speed into a delta, slow it and stop once it falls below the threshold. A new
 * touch-down, a cancel, cancel() or dispose() stops the timer.
 */
package rs.lib.ui;

import android.view.MotionEvent;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.util.Timer;

/**
 * Tracks the horizontal speed of a touch and, after startFling(), sends decaying scroll deltas
 * (FlingEvent.delta, pixels per frame) until the motion dies out.
 */
public class FlingController {
    private static final long FRAME_MS = 16;
    private static final float FRICTION = 0.95f;
    private static final float MIN_SPEED = 0.05f;
    public Signal onFling = new Signal();
    private float myLastX;
    private long myLastTime;
    /** Pixels per millisecond. */
    private float mySpeed;
    private Timer myTimer;

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // The delta is the distance the current speed covers in one frame; for example, 0.5
            // px/ms gives 8 px. The speed then loses 5% on each tick.
            float delta = mySpeed * FRAME_MS;
            mySpeed *= FRICTION;
            // The timer stops once the slowed speed drops under MIN_SPEED, but this tick's delta
            // is still dispatched.
            if (Math.abs(mySpeed) < MIN_SPEED) cancel();
            onFling.dispatch(new FlingEvent(delta));
        }
    };

    public void onTouchDown(MotionEvent e) {
        cancel();
        mySpeed = 0;
        myLastX = e.getX();
        myLastTime = e.getEventTime();
    }

    public void onTouchMove(MotionEvent e) {
        long dt = e.getEventTime() - myLastTime;
        // A move with the same event time as the last one keeps the old speed and avoids dividing
        // by zero.
        if (dt > 0) mySpeed = (e.getX() - myLastX) / dt;
        myLastX = e.getX();
        myLastTime = e.getEventTime();
    }

    public void onTouchUp(MotionEvent e) {
        // the up mostly repeats the last move's position: keep that move's speed unless the finger rested
        if (e.getEventTime() - myLastTime > 100) mySpeed = 0;
    }

    public void onTouchCancel(MotionEvent e) {
        cancel();
        mySpeed = 0;
    }

    public void startFling() {
        cancel();
        // A release that is too slow starts no timer and sends no fling event.
        if (Math.abs(mySpeed) < MIN_SPEED) return;
        myTimer = new Timer(FRAME_MS, 0);
        myTimer.onTick.add(onTick);
        myTimer.start();
    }

    public void cancel() {
        if (myTimer == null) return;
        myTimer.onTick.remove(onTick);
        myTimer.stop();
        myTimer = null;
    }

    public void dispose() {
        cancel();
    }

    public static class FlingEvent extends Event {
        public float delta;

        public FlingEvent(float delta) {
            super("fling");
            this.delta = delta;
        }
    }
}
