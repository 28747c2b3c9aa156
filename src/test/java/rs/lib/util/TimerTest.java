/*
 * Tests Timer on the Robolectric main looper, where idleMainLooper moves the clock. Ticks come on
 * the main thread after each full delay. reset() restarts both the wait and the repeat count, the
 * timer stops itself after its repeats, and stop() called from a listener ends it. The file also
 * tests ThreadController: post waits for the looper, invoke runs at once on the main thread, and
 * invoke from another thread is queued to main.
 */
package rs.lib.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.RsSystem;
import rs.lib.ThreadController;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimerTest {
    @Test
    public void timerTicksOnMainLooperAndStops() {
        final List<Thread> ticks = new ArrayList<>();
        // Delay 1000 ms, three repeats.
        final Timer timer = new Timer(1000, 3);
        timer.onTick.add(e -> ticks.add(Thread.currentThread()));
        timer.start();
        // 999 ms is one short of the delay, so there is no tick; one more ms gives the first.
        ShadowLooper.idleMainLooper(999, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0, ticks.size());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, ticks.size());
        assertSame(Looper.getMainLooper().getThread(), ticks.get(0));
        // reset rewinds the wait: no tick 1 s after the first one
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Reset 500 ms after the first tick: the next tick comes 1000 ms after the reset, not 1000
        // ms after the first tick.
        timer.reset();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, ticks.size());
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, ticks.size());
        // repeat count 3, rewound by reset: three more ticks, then it stops by itself
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(4, ticks.size());
        assertFalse(timer.isRunning());

        // a listener that stops the timer ends it
        final Timer forever = new Timer(100);
        final int[] count = {0};
        // Stopping inside the second tick ends the timer: a second at 100 ms would allow ten
        // ticks, yet only two run.
        forever.onTick.add(e -> { if (++count[0] == 2) forever.stop(); });
        forever.start();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, count[0]);
        assertFalse(forever.isRunning());
    }

    @Test
    public void threadControllersPostAndInvoke() throws Exception {
        ThreadController main = RsSystem.geti().mainThread;
        assertTrue(main.isCurrent());
        final List<String> order = new ArrayList<>();
        // On the main thread, post queues while invoke runs at once, so invoked is logged first.
        main.post(() -> order.add("posted"));
        main.invoke(() -> order.add("invoked"));
        assertEquals("[invoked]", order.toString());
        ShadowLooper.idleMainLooper();
        assertEquals("[invoked, posted]", order.toString());

        // from a worker thread, invoke goes through the main looper
        order.clear();
        final Thread[] ran = {null};
        // Invoke from the worker cannot run inline. Nothing has run when the worker ends, and the
        // block runs on main when the looper idles.
        Thread worker = new Thread(() -> main.invoke(() -> ran[0] = Thread.currentThread()));
        worker.start();
        worker.join();
        assertNull(ran[0]);
        ShadowLooper.idleMainLooper();
        assertSame(main.getThread(), ran[0]);
    }
}
