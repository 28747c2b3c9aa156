package rs.lib.time;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats a local time (ms read as UTC) as hours and minutes, 24-hour or 12-hour.
 */
public class TimeFormat {
	private final boolean myIs24Hour;
	private final SimpleDateFormat myFormat;

	public TimeFormat(boolean is24Hour) {
		myIs24Hour = is24Hour;
		myFormat = new SimpleDateFormat(is24Hour ? "H:mm" : "h:mm a", Locale.US);
		// The input is already shifted to local time, so formatting in UTC keeps the device zone
		// from being added again.
		myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	public boolean is24Hour() {
		return myIs24Hour;
	}

	/**
	 * SimpleDateFormat keeps mutable state, so calls are serialized.
	 */
	public synchronized String format(long localTime) {
		return myFormat.format(localTime);
	}
}
