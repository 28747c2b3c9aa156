package rs.lib;

import android.content.Context;
import android.os.Looper;
import android.text.format.DateFormat;

import rs.lib.event.Signal;
import rs.lib.time.TimeFormat;

/**
 * The process-wide library context. The application calls {@link #init(Context)} at start.
 */
public class RsSystem {
    private static RsSystem ourInstance;

    /**
     * Created on the first call. Synchronized so that two threads can't make two instances.
     */
    public static synchronized RsSystem geti() {
        if (ourInstance == null) ourInstance = new RsSystem();
        return ourInstance;
    }

    /**
     * Bound to the main looper, so posted code runs on the UI thread.
     */
    public final ThreadController mainThread = new ThreadController(Looper.getMainLooper());

    // Sent when the time format changes.
    public final Signal onTimeFormatChange = new Signal();

    private TimeFormat myTimeFormat;

    // the application context
    public Context context;

    // Whether the user may pick another weather station for the location.
    public boolean isStationChangeAvailable = true;

    protected RsSystem() {
    }

    // The device's 12/24-hour setting, read once.
    public TimeFormat getTimeFormat() {
        // Before init there is no context, so it assumes 24-hour and caches that too.
        if (myTimeFormat == null) myTimeFormat = new TimeFormat(context == null || DateFormat.is24HourFormat(context));
        return myTimeFormat;
    }

    public void init(Context context) {
        // Keeps the application context, so no activity is held for the life of the process.
        this.context = context.getApplicationContext();
        RsDevice.init(this.context);
    }
}
