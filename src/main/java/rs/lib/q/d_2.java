package rs.lib.q;

import rs.lib.h.e_2;
import rs.lib.q_2;

/**
 * Task base. start() runs doInit() and doStart() on the caller's thread; the task ends when it calls done()
 * (or errorFinish(), or is cancelled), which sends the finish event to onFinishCallback and onFinishSignal.
 */
public abstract class d_2 {
    public interface a_2 {
        void onFinish(f_2 e);
    }

    public e_2 onProgressSignal = new e_2();
    public e_2 onFinishSignal = new e_2();
    public a_2 onFinishCallback;
    public boolean userCanRetryAfterError;

    private String myName;
    private String myLabel;
    private boolean myIsStarted;
    private boolean myIsFinished;
    private boolean myIsCancelled;
    private q_2 myError;
    private long myStartMs;

    public void start() {
        if (myIsStarted || myIsCancelled) return;
        myIsStarted = true;
        myStartMs = System.currentTimeMillis();
        doInit();
        doStart();
    }

    public void cancel() {
        if (myIsFinished || myIsCancelled) return;
        myIsCancelled = true;
        doCancel();
        finish();
    }

    public void errorFinish(q_2 error) {
        myError = error;
        done();
    }

    protected void done() {
        if (myIsFinished) return;
        finish();
    }

    private void finish() {
        myIsFinished = true;
        f_2 e = new f_2("finish", this);
        doFinish(e);
        if (onFinishCallback != null) onFinishCallback.onFinish(e);
        onFinishSignal.a(e);
    }

    protected void doInit() {
    }

    protected void doStart() {
    }

    protected void doCancel() {
    }

    protected void doFinish(f_2 e) {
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
        return myIsFinished && !myIsCancelled && getError() == null;
    }

    public q_2 getError() {
        return myError;
    }

    public void setError(q_2 error) {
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
