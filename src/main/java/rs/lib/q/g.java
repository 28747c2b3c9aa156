package rs.lib.q;

import android.os.Looper;

import rs.lib.ThreadController;
import rs.lib.h.b_2;

/**
 * Tracks a task that runs elsewhere: finishes, on the thread that started it, when the wrapped task finishes.
 */
public class g extends d_2 {
    private final d_2 myTask;

    public g(d_2 task, String name) {
        myTask = task;
        setName(name);
    }

    public d_2 a() {
        return myTask;
    }

    @Override
    protected void doStart() {
        if (myTask.isFinished()) {
            finishLikeTask();
            return;
        }
        Looper looper = Looper.myLooper();
        final ThreadController thread = looper == null ? null : new ThreadController(looper);
        myTask.onFinishSignal.b(new rs.lib.h.d_2() {
            @Override
            public void onEvent(b_2 e) {
                Runnable finish = new Runnable() {
                    public void run() {
                        finishLikeTask();
                    }
                };
                if (thread == null) {
                    finish.run();
                } else {
                    thread.invoke(finish);
                }
            }
        });
    }

    @Override
    protected void doCancel() {
        myTask.cancel();
    }

    private void finishLikeTask() {
        if (isFinished()) return;
        if (myTask.isCancelled()) {
            cancel();
            return;
        }
        errorFinish(myTask.getError());
    }
}
