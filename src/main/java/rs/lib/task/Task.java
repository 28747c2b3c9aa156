/*
 * Keeps a task's lifecycle in three flags (started, finished, cancelled) plus an optional error.
 * Subclasses fill in the do* hooks and end the task through done or errorFinish. finish is the
 * only place that marks the task finished and notifies. It calls doFinish, then onFinishCallback,
 * then onFinishSignal, all synchronously on the current thread.
 */
package rs.lib.task;

import rs.lib.event.Signal;
import rs.lib.RsError;

/**
 * Task base. start() runs doInit() and doStart() on the caller's thread; the task ends when it calls done()
 * (or errorFinish(), or is cancelled), which sends the finish event to onFinishCallback and onFinishSignal.
 */
public abstract class Task {
    public interface FinishCallback {
        void onFinish(TaskEvent e);
    }

    public Signal onProgressSignal = new Signal();
    public Signal onFinishSignal = new Signal();
    public FinishCallback onFinishCallback;
    public boolean userCanRetryAfterError;

    private String myName;
    private String myLabel;
    private boolean myIsStarted;
    private boolean myIsFinished;
    private boolean myIsCancelled;
    private RsError myError;
    /**
     * Wall-clock milliseconds at start; zero until the task is started.
     */
    private long myStartMs;

    public void start() {
        // start runs at most once, and a cancelled task can never be started.
        if (myIsStarted || myIsCancelled) return;
        myIsStarted = true;
        myStartMs = System.currentTimeMillis();
        doInit();
        doStart();
    }

    public void cancel() {
        // Cancelling an unstarted task still finishes it, so its listeners fire although doStart
        // never ran.
        if (myIsFinished || myIsCancelled) return;
        myIsCancelled = true;
        doCancel();
        finish();
    }

    public void errorFinish(RsError error) {
        // The error is stored even if the task has already finished, but done then does nothing
        // and no second finish event is sent.
        myError = error;
        done();
    }

    protected void done() {
        if (myIsFinished) return;
        finish();
    }

    private void finish() {
        myIsFinished = true;
        TaskEvent e = new TaskEvent("finish", this);
        doFinish(e);
        if (onFinishCallback != null) onFinishCallback.onFinish(e);
        onFinishSignal.dispatch(e);
    }

    protected void doInit() {
    }

    protected void doStart() {
    }

    protected void doCancel() {
    }

    protected void doFinish(TaskEvent e) {
    }

    public boolean isStarted() {
        return myIsStarted;
    }

    public boolean isRunning() {
        return myIsStarted && !myIsFinished;
    }

    public boolean isFinished() {
        return myIsFinished;
    }

    public boolean isCancelled() {
        return myIsCancelled;
    }

    public boolean isSuccess() {
        // Unfinished, cancelled or failed tasks all report false.
        return myIsFinished && !myIsCancelled && getError() == null;
    }

    public RsError getError() {
        return myError;
    }

    public void setError(RsError error) {
        myError = error;
    }

    public long getStartMs() {
        return myStartMs;
    }

    public String getName() {
        return myName;
    }

    public void setName(String name) {
        myName = name;
    }

    public String getLabel() {
        return myLabel;
    }

    public void setLabel(String label) {
        myLabel = label;
    }
}
