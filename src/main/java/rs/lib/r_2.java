package rs.lib;

import android.text.format.DateFormat;

import rs.lib.event.Signal;
import rs.lib.time.TimeFormat;

/**
 * Obfuscated name of {@link RsSystem}; also holds the time format and its change signal.
 */
public class r_2 extends RsSystem {
    public static r_2 b() {
        return (r_2) geti();
    }

    public final ThreadController b = mainThread;
    public final Signal a = new Signal();
    private TimeFormat myTimeFormat;

    // The device's 12/24-hour setting, read once.
    public TimeFormat a() {
        if (myTimeFormat == null) myTimeFormat = new TimeFormat(context == null || DateFormat.is24HourFormat(context));
        return myTimeFormat;
    }

    public boolean f() {
        return isStationChangeAvailable;
    }
}
