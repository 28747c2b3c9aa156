/*
 * Tests the task classes on Robolectric's main looper. WorkerTask runs doStart on the caller,
 * doRun on another thread and its finish on main. CompositeTask starts sequential children one
 * after another and parallel children at once, finishes when all have ended, keeps the first child
 * error and cancels the running child. Step children end only when the test calls end(), so each
 * test orders the finishes by hand. waitFinished pumps the looper until a task reports finished.
 */
package rs.lib.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.event.Event;
import rs.lib.RsError;
import rs.lib.event.EventListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskTest {
    /** A child that ends when the test says so. */
    static class Step extends Task {
        /**
         * Finishes the step through done() at the point the test chooses.
         */
        void end() { done(); }
    }

    /**
     * Idles the main looper, then sleeps 5 ms between checks, at most 1000 rounds or about 5 s,
     * because the worker ends on its own thread and its finish has to be run on main.
     */
    static void waitFinished(Task task) throws InterruptedException {
        for (int i = 0; i < 1000 && !task.isFinished(); i++) {
            ShadowLooper.idleMainLooper();
            if (!task.isFinished()) Thread.sleep(5);
        }
        assertTrue("task did not finish", task.isFinished());
    }

    @Test
    public void workerTaskRunsOffMainAndFinishesOnMain() throws Exception {
        final Thread main = Looper.getMainLooper().getThread();
        final List<Thread> threads = new ArrayList<>();
        WorkerTask<String> task = new WorkerTask<String>() {
            @Override
            protected void doStart() { threads.add(Thread.currentThread()); }

            @Override
            protected void doRun() {
                threads.add(Thread.currentThread());
                setResult("done");
            }
        };
        final int[] finishes = {0};
        task.onFinishSignal.add(e -> {
            finishes[0]++;
            threads.add(Thread.currentThread());
        });
        task.start();
        // threads holds, in order, the doStart thread, the doRun thread and the finish listener's
        // thread; the first entry shows doStart ran inside start() on main.
        assertEquals(main, threads.get(0));
        waitFinished(task);
        // An extra idle, so any second finish would already have been delivered before the count
        // is checked.
        ShadowLooper.idleMainLooper();
        assertNotEquals(main, threads.get(1));
        assertEquals(main, threads.get(2));
        assertEquals(1, finishes[0]);
        assertTrue(task.isSuccess());
        assertEquals("done", task.getResult());

        // cancelled while running: one finish, none more when the worker ends
        final CountDownLatch release = new CountDownLatch(1);
        WorkerTask<Object> slow = new WorkerTask<Object>() {
            @Override
            protected void doRun() {
                try { release.await(); } catch (InterruptedException e) { }
            }
        };
        slow.onFinishSignal.add(e -> finishes[0]++);
        slow.start();
        // Cancelled while doRun is still blocked on the latch; counting the latch down lets the
        // worker return afterwards.
        slow.cancel();
        release.countDown();
        // Waits up to about 2 s for the worker to post to main, then runs it. The finish count
        // goes from 1 to 2 only, so the cancel gave one finish and the worker's end gave none.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(2);
        ShadowLooper.idleMainLooper();
        assertTrue(slow.isCancelled() && !slow.isSuccess());
        assertEquals(2, finishes[0]);
    }

    @Test
    public void compositeRunsSequentialThenParallelChildren() {
        CompositeTask composite = new CompositeTask();
        Step first = new Step(), second = new Step(), p1 = new Step(), p2 = new Step();
        composite.add(first);
        composite.add(second);
        final int[] finishes = {0};
        composite.onFinishSignal.add(new EventListener() {
            public void onEvent(Event e) { finishes[0]++; }
        });
        // Of the two sequential children, start() starts only first.
        composite.start();
        assertTrue(first.isStarted());
        assertFalse("sequential child waits for the one before", second.isStarted());
        // Children added with the flag set after start begin at once, even while first is still
        // running.
        composite.add(p1, true, "p1");
        composite.add(p2, true, "p2");
        assertTrue(p1.isStarted() && p2.isStarted());
        first.end();
        assertTrue(second.isStarted());
        second.end();
        p2.end();
        // p1 is still running, so the composite waits; it finishes, once, when p1 ends.
        assertFalse(composite.isFinished());
        p1.end();
        assertTrue(composite.isSuccess());
        assertEquals(1, finishes[0]);

        // a child that finishes at once inside start() lets the next one start in the same pass
        CompositeTask quick = new CompositeTask();
        Step last = new Step();
        // This child calls done() inside doStart, so it is finished before start returns and last
        // starts within the same start call.
        quick.add(new Task() {
            @Override
            protected void doStart() { done(); }
        });
        quick.add(last);
        quick.start();
        assertTrue(last.isStarted());
        last.end();
        assertTrue(quick.isFinished());
    }

    @Test
    public void compositeErrorAndCancel() throws Exception {
        // as LocationWeather does: a worker task started elsewhere, tracked by a TaskWrapper child
        WorkerTask<Object> failing = new WorkerTask<Object>() {
            @Override
            protected void doRun() { throw new IllegalStateException("boom"); }
        };
        failing.start();
        CompositeTask composite = new CompositeTask();
        Step other = new Step();
        composite.add(new TaskWrapper(failing, "glTask"), true, null);
        composite.add(other, true, null);
        composite.start();
        waitFinished(failing);
        assertNotNull(failing.getError());
        // Once the worker has finished, the composite holds the very same error object.
        assertSame("the first child error is kept", failing.getError(), composite.getError());
        // A later error from the other child does not replace the first. With both children ended,
        // the composite is finished and not successful.
        other.errorFinish(new RsError("other", "later"));
        assertSame(failing.getError(), composite.getError());
        assertTrue(composite.isFinished());
        assertFalse(composite.isSuccess());

        CompositeTask cancelled = new CompositeTask();
        Step running = new Step(), waiting = new Step();
        cancelled.add(running);
        cancelled.add(waiting);
        cancelled.start();
        final int[] finishes = {0};
        cancelled.onFinishSignal.add(e -> finishes[0]++);
        // Cancel reaches only the running child; waiting was never started. The composite ends
        // cancelled with a single finish signal.
        cancelled.cancel();
        assertTrue(running.isCancelled());
        assertFalse("a child not yet started stays so", waiting.isStarted());
        assertTrue(cancelled.isFinished() && cancelled.isCancelled());
        assertEquals(1, finishes[0]);
    }
}
