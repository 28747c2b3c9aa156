package rs.lib.n;

import android.view.MotionEvent;

import rs.lib.display.TouchEvent;

public class r extends TouchEvent {
    public r(MotionEvent motionEvent, long time) {
        super(motionEvent, time);
    }

    public boolean c() {
        return isDown();
    }

    public boolean e() {
        return isMove();
    }

    public boolean d() {
        return isUp();
    }
}
