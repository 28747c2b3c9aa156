package rs.lib.time;

import java.util.Calendar;
import java.util.TimeZone;

import rs.lib.event.Event;
import rs.lib.event.Signal;

/**
 * Time helpers. A "local" time is GMT ms shifted by the zone offset, read with UTC calendar arithmetic.
 */
public class TimeUtil {
	public static final long DAY_MS = 86400000L;
	public static final long HOUR_MS = 3600000L;
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	public static final Signal onGmtChange = new Signal();
	private static volatile long ourDebugGmt = 0;
	private static volatile long ourDebugSetAt = 0;

	/** GMT now; when a debug GMT is set, the clock runs on from it. */
	public static long getCurrentTime() {
		long now = System.currentTimeMillis();
		// 0 means no debug time, so the epoch itself cannot be set as a debug GMT.
		if (ourDebugGmt == 0) return now;
		// Example: debug GMT T set at wall clock 1000; at wall clock 1500 this returns T + 500.
		return ourDebugGmt + (now - ourDebugSetAt);
	}

	/** 0 turns the debug time off. */
	public static void setDebugGmt(long gmt) {
		ourDebugGmt = gmt;
		ourDebugSetAt = System.currentTimeMillis();
		onGmtChange.dispatch(new Event("change"));
	}

	public static long getLocalNow(float timeZone) {
		return gmtToLocal(getCurrentTime(), timeZone);
	}

	public static long gmtToLocal(long gmt, float timeZone) {
		// Fractional zones work: 5.5 gives 19,800,000 ms. The cast truncates toward zero.
		return gmt + (long) (timeZone * HOUR_MS);
	}

	public static long localToGmt(long local, float timeZone) {
		return local - (long) (timeZone * HOUR_MS);
	}

	public static long getDayStart(long time) {
		// floorDiv rounds times before 1970 down to the previous day: -1 gives -86,400,000.
		return Math.floorDiv(time, DAY_MS) * DAY_MS;
	}

	public static long getDayNumber(long time) {
		return Math.floorDiv(time, DAY_MS);
	}

	/** Whole days from b's day to a's day. */
	public static int getDaysBetween(long a, long b) {
		// Counts calendar days, not 24-hour spans: day 3 at 01:00 against day 2 at 23:00 gives 1.
		return (int) (getDayNumber(a) - getDayNumber(b));
	}

	public static float getHourOfDay(long time) {
		return (time - getDayStart(time)) / (float) HOUR_MS;
	}

	public static long getTimeAtHour(long date, float hour) {
		// Hour may be fractional: 6.5 gives day start + 23,400,000.
		return getDayStart(date) + (long) (hour * HOUR_MS);
	}

	public static int getYear(long time) {
		return calendar(time).get(Calendar.YEAR);
	}

	/** 0-based, like Calendar.JANUARY. */
	public static int getMonth(long time) {
		return calendar(time).get(Calendar.MONTH);
	}

	public static int getDayOfMonth(long time) {
		return calendar(time).get(Calendar.DAY_OF_MONTH);
	}

	/** 1 = Sunday .. 7 = Saturday, like Calendar.DAY_OF_WEEK. */
	public static int getDayOfWeek(long time) {
		return calendar(time).get(Calendar.DAY_OF_WEEK);
	}

	/** Month is 0-based; the result is read as UTC (a local time when the fields are local). */
	public static long makeTime(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance(UTC);
		// clear() drops the current time's fields, so unset fields and milliseconds are 0.
		c.clear();
		c.set(year, month, day, hour, minute, second);
		return c.getTimeInMillis();
	}

	private static Calendar calendar(long time) {
		// UTC, so a local-shifted time reads back as its own fields with no further offset.
		Calendar c = Calendar.getInstance(UTC);
		c.setTimeInMillis(time);
		return c;
	}
}
