/*
 * Animates a float property by reflection. start reads the current value through the getter, then
 * a 16 ms Timer drives step, which sets the property from the elapsed time. At the end, step stops
 * the timer and sends an "end" event to the listeners. Only create sets the property name, so a
 * tween built with the plain constructor never starts; cancel and dispose stop it without an end
 * event.
 */
package rs.lib.animation;

import android.os.SystemClock;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.Timer;

/**
 * Animates a float property of the target (found by its getter and setter, e.g. "alpha") from its
 * current value through the given values, linearly over the duration.
 */
public class Tween {
    private static final long FRAME_MS = 16;
    private final Object myTarget;
    private String myProperty;
    private float[] myValues = new float[0];
    private long myDuration = 300;
    private final List<TweenListener> myListeners = new ArrayList<TweenListener>();
    private Timer myTimer;
    private float myFrom;
    private long myStartMs;

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event event) {
            step();
        }
    };

    public Tween(Object target) {
        myTarget = target;
    }

    public static Tween create(Object target, String property, float[] values) {
        Tween tween = new Tween(target);
        tween.myProperty = property;
        tween.myValues = values;
        return tween;
    }

    public void setDuration(long ms) {
        myDuration = ms;
    }

    public void setValues(float[] values) {
        myValues = values;
    }

    public void addListener(TweenListener listener) {
        myListeners.add(listener);
    }

    public boolean isRunning() {
        return myTimer != null;
    }

    public void start() {
        cancel();
        if (myProperty == null || myValues.length == 0) return;
        // invoke returns the getter's float boxed as a Float; a getter of any other type fails
        // this cast.
        myFrom = (Float) call("get", null);
        myStartMs = SystemClock.uptimeMillis();
        myTimer = new Timer(FRAME_MS, 0);
        myTimer.onTick.add(onTick);
        myTimer.start();
        // The first step runs at once, so the property is set within start and not a frame later.
        step();
    }

    public void cancel() {
        if (myTimer == null) return;
        myTimer.onTick.remove(onTick);
        myTimer.stop();
        myTimer = null;
    }

    public void dispose() {
        cancel();
        myListeners.clear();
    }

    private void step() {
        // p is the elapsed fraction, capped at 1; a zero or negative duration jumps straight to 1.
        float p = myDuration <= 0 ? 1 : Math.min(1, (SystemClock.uptimeMillis() - myStartMs) / (float) myDuration);
        // The values are keyframes spread evenly over the duration after the start value.
        float pos = p * myValues.length;
        // For values {a, b} at p 0.75: pos is 1.5 and i is 1, so the result is halfway from a to
        // b. At p 1: pos is 2, i is clamped to 1, and pos minus i is 1, giving exactly b.
        int i = Math.min((int) pos, myValues.length - 1);
        float a = i == 0 ? myFrom : myValues[i - 1];
        call("set", a + (myValues[i] - a) * (pos - i));
        if (p < 1) return;
        cancel();
        TweenEvent e = new TweenEvent("end", this);
        // cancel has already run, so isRunning is false inside onEnd and a listener may restart
        // the tween. The copy lets listeners add or remove listeners during the loop.
        for (TweenListener listener : new ArrayList<TweenListener>(myListeners)) listener.onEnd(e);
    }

    private Object call(String prefix, Float value) {
        // "alpha" becomes getAlpha or setAlpha; the setter must take a primitive float, and any
        // reflection failure is rethrown naming the property.
        String name = prefix + Character.toUpperCase(myProperty.charAt(0)) + myProperty.substring(1);
        try {
            if (value == null) return myTarget.getClass().getMethod(name).invoke(myTarget);
            Method setter = myTarget.getClass().getMethod(name, float.class);
            return setter.invoke(myTarget, value);
        } catch (Exception e) {
            throw new RuntimeException("Tween property " + myProperty, e);
        }
    }
}
