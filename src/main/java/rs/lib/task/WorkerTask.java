package rs.lib.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rs.lib.Logger;
import rs.lib.RsSystem;
import rs.lib.RsError;

/**
 * A task whose doRun() runs on a worker thread, after doStart() has run on the caller's thread;
 * it finishes on the main thread.
 */
public abstract class WorkerTask<T> extends Task {
    /**
     * Daemon threads do not keep the process alive; idle threads are reused.
     */
    private static final ExecutorService ourExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "WorkerTask");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Volatile: written on the worker thread, read on the main thread.
     */
    private volatile T myResult;

    @Override
    public void start() {
        if (isStarted()) return;
        super.start();
        // doStart may already have finished or cancelled the task; then no worker runs.
        if (!isRunning()) return;
        ourExecutor.execute(() -> {
            try {
                doRun();
            } catch (RuntimeException e) {
                Logger.reportError(e);
                setError(new RsError("error", e.toString()));
            }
            // Posted even after a cancel; done() then does nothing, since the task is finished.
            RsSystem.geti().mainThread.post(this::done);
        });
    }

    protected abstract void doRun();

    protected void setResult(T result) {
        myResult = result;
    }

    public T getResult() {
        return myResult;
    }
}
