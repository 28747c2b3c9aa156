/*
 * Mirrors another task's outcome. When started, it subscribes once to that task's finish signal
 * and copies its cancellation or error into itself, on the starting thread's Looper if there is
 * one. Cancelling the wrapper cancels the wrapped task.
 */
package rs.lib.task;

import android.os.Looper;

import rs.lib.ThreadController;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * Tracks a task that runs elsewhere: finishes, on the thread that started it, when the wrapped task finishes.
 */
public class TaskWrapper extends Task {
    private final Task myTask;

    public TaskWrapper(Task task, String name) {
        myTask = task;
        setName(name);
    }

    public Task getTask() {
        return myTask;
    }

    @Override
    protected void doStart() {
        // A task that has already finished will not fire its signal again, so its outcome is
        // copied at once.
        if (myTask.isFinished()) {
            finishLikeTask();
            return;
        }
        Looper looper = Looper.myLooper();
        final ThreadController thread = looper == null ? null : new ThreadController(looper);
        myTask.onFinishSignal.addOnce(new EventListener() {
            @Override
            public void onEvent(Event e) {
                Runnable finish = new Runnable() {
                    public void run() {
                        finishLikeTask();
                    }
                };
                // With no Looper on the starting thread, the wrapper finishes on whatever thread
                // the wrapped task finished on.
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
        // Stops a second finish, for example when the posted callback runs after the wrapper was
        // already cancelled.
        if (isFinished()) return;
        if (myTask.isCancelled()) {
            cancel();
            return;
        }
        // errorFinish with a null error is a plain successful finish.
        errorFinish(myTask.getError());
    }
}
