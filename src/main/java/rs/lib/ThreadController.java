package rs.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on one thread: the thread of the looper it is made with.
 */
public class ThreadController {
    private final Handler myHandler;

    public ThreadController(Looper looper) {
        myHandler = new Handler(looper);
    }

    public void post(Runnable r) {
        myHandler.post(r);
    }

    /**
     * On the controller's own thread the code runs at once, ahead of anything already queued. From
     * any other thread it is queued.
     */
    public void invoke(Runnable r) {
        if (isCurrent()) {
            r.run();
            return;
        }
        post(r);
    }

    public Thread getThread() {
        return myHandler.getLooper().getThread();
    }

    public boolean isCurrent() {
        return Thread.currentThread() == getThread();
    }
}
