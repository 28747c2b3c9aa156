/*
 * Wraps a data object with a validity flag: invalidate from any thread clears it and posts at most
 * one pending validation to the main thread, which calls doValidate once for a whole burst of
 * invalidations.
 */
package rs.lib.util;

import rs.lib.RsSystem;

/**
 * Holds data that is validated, once per burst of invalidate() calls, on the main thread.
 */
public class InvalidatableData<T> {
    private final T myData;
    private volatile boolean myIsValid = true;
    private boolean myIsValidationPosted;

    public InvalidatableData(T data) {
        myData = data;
    }

    public T getData() {
        return myData;
    }

    public void invalidate() {
        // Cleared before the posted check, so an invalidation while a run is pending is covered by
        // that run.
        myIsValid = false;
        synchronized (this) {
            if (myIsValidationPosted) return;
            myIsValidationPosted = true;
        }
        RsSystem.geti().mainThread.post(new Runnable() {
            public void run() {
                synchronized (InvalidatableData.this) {
                    // Cleared before validate, so an invalidate during doValidate posts a fresh
                    // run.
                    myIsValidationPosted = false;
                }
                validate();
            }
        });
    }

    public void validate() {
        if (myIsValid) return;
        myIsValid = true;
        doValidate();
    }

    protected void doValidate() {
    }
}
