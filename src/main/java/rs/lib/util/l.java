package rs.lib.util;

import rs.lib.event.Signal;

/**
 * Obfuscated name of {@link Timer}.
 */
public class l extends Timer {
    public final Signal c = onTick;

    public l(long delay) {
        super(delay);
    }

    public l(long delay, int repeatCount) {
        super(delay, repeatCount);
    }

    public void a() {
        start();
    }

    public void b() {
        stop();
    }

    public void c() {
        reset();
    }

    public boolean f() {
        return isRunning();
    }

    public void a(long delay) {
        setDelay(delay);
    }
}
