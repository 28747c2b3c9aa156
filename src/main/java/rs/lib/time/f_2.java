package rs.lib.time;

/**
 * Obfuscated names of the time helpers; each hands on to {@link TimeUtil}.
 */
public class f_2 {
	public static long a() {
		return TimeUtil.getCurrentTime();
	}

	public static long a(float timeZone) {
		return TimeUtil.getLocalNow(timeZone);
	}

	public static float a(long time) {
		return TimeUtil.getHourOfDay(time);
	}

	public static int a(long a, long b) {
		return TimeUtil.getDaysBetween(a, b);
	}

	public static long a(long gmt, float timeZone) {
		return TimeUtil.gmtToLocal(gmt, timeZone);
	}

	public static long b(long local, float timeZone) {
		return TimeUtil.localToGmt(local, timeZone);
	}

	public static long c(long date, float hour) {
		return TimeUtil.getTimeAtHour(date, hour);
	}

	public static long d(long time) {
		return TimeUtil.getDayStart(time);
	}

	public static long f(long time) {
		return TimeUtil.getDayNumber(time);
	}

	public static int i(long time) {
		return TimeUtil.getYear(time);
	}

	public static int j(long time) {
		return TimeUtil.getMonth(time);
	}

	public static int k(long time) {
		return TimeUtil.getDayOfMonth(time);
	}

	/** Week day, 0 = Sunday .. 6 = Saturday. */
	public static int l(long time) {
		return TimeUtil.getDayOfWeek(time) - 1;
	}
}
