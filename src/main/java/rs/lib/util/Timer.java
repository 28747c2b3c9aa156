package rs.lib.util;

import android.os.Handler;
import android.os.Looper;

import rs.lib.event.Event;
import rs.lib.event.Signal;

/**
 * Ticks every {@code delay} ms on the main looper, {@code repeatCount} times (0 = until stopped).
 */
public class Timer {
    public final Signal onTick = new Signal();

    private final Handler myHandler = new Handler(Looper.getMainLooper());
    private long myDelay;
    private int myRepeatCount;
    private int myCount;
    private boolean myIsRunning;
    // counts the schedulings, so a tick knows whether a listener has rescheduled the timer
    private int myScheduleCount;

    private final Runnable myTick = new Runnable() {
        public void run() {
            tick();
        }
    };

    public Timer(long delay) {
        this(delay, 0);
    }

    public Timer(long delay, int repeatCount) {
        myDelay = delay;
        myRepeatCount = repeatCount;
    }

    public void start() {
        if (myIsRunning) return;
        myIsRunning = true;
        schedule();
    }

    public void stop() {
        if (!myIsRunning) return;
        myIsRunning = false;
        myHandler.removeCallbacks(myTick);
    }

    // Rewinds the tick count and, when running, the time to the next tick.
    public void reset() {
        myCount = 0;
        if (!myIsRunning) return;
        schedule();
    }

    public boolean isRunning() {
        return myIsRunning;
    }

    public void setDelay(long delay) {
        // Applies from the next scheduling; a tick already pending keeps its old delay.
        myDelay = delay;
    }

    private void schedule() {
        myScheduleCount++;
        // Removing first keeps at most one tick pending.
        myHandler.removeCallbacks(myTick);
        myHandler.postDelayed(myTick, myDelay);
    }

    private void tick() {
        myCount++;
        // Stopped before dispatch, so listeners on the last tick see isRunning false; repeatCount
        // 3 gives three ticks.
        if (myRepeatCount != 0 && myCount >= myRepeatCount) myIsRunning = false;
        // If a listener calls reset(), the count changes and the tick does not schedule a second
        // time.
        int scheduleCount = myScheduleCount;
        Event e = new Event("tick");
        e.setTarget(this);
        onTick.dispatch(e);
        if (myIsRunning && scheduleCount == myScheduleCount) schedule();
    }
}
