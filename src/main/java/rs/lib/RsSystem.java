package rs.lib;

import android.content.Context;
import android.os.Looper;

/**
 * The process-wide library context. The application calls {@link #init(Context)} at start.
 */
public class RsSystem {
    private static RsSystem ourInstance;

    public static synchronized RsSystem geti() {
        if (ourInstance == null) ourInstance = new r_2();
        return ourInstance;
    }

    public final ThreadController mainThread = new ThreadController(Looper.getMainLooper());

    // the application context
    public Context context;

    // Whether the user may pick another weather station for the location.
    public boolean isStationChangeAvailable = true;

    protected RsSystem() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        RsDevice.init(this.context);
    }
}
