package rs.lib.astronomy;

import rs.lib.time.TimeUtil;

/**
 * Rise and set of the sun or moon within the 24 hours from the given GMT time. 0 means no such event in that span.
 */
public class RiseSetTime {
	/**
	 * Sampling step of 10 minutes. An event that rises and sets again within one step is not seen.
	 */
	private static final long STEP = 600000L;

	public long rise;
	public long set;
	private final RiseSetKind myKind;
	private final float myTimeZone;

	public RiseSetTime(EarthPosition place, long date, float timeZone, RiseSetKind kind) {
		myKind = kind;
		myTimeZone = timeZone;
		long t0 = date;
		double h0 = elevation(place, t0);
		for (long t1 = date + STEP; t1 <= date + TimeUtil.DAY_MS; t1 += STEP) {
			double h1 = elevation(place, t1);
			// Only the first crossing counts, interpolated linearly within the step. For example,
			// h0 -2 and h1 +2 put the rise at t0 plus half a step, 5 minutes.
			if (h0 < 0 && h1 >= 0 && rise == 0) rise = t0 + (long) (STEP * (-h0 / (h1 - h0)));
			if (h0 >= 0 && h1 < 0 && set == 0) set = t0 + (long) (STEP * (h0 / (h0 - h1)));
			t0 = t1;
			h0 = h1;
		}
	}

	/** Elevation above this kind's horizon. */
	private double elevation(EarthPosition place, long gmt) {
		SkyPosition p = myKind.isSun ? Astronomy.sunPosition(gmt, place) : Astronomy.moonPosition(gmt, place);
		return p.elevation - myKind.horizon;
	}

	@Override
	public String toString() {
		return "RiseSetTime{" + myKind + ", rise=" + format(rise) + ", set=" + format(set) + "}";
	}

	private String format(long gmt) {
		if (gmt == 0) return "none";
		// The time zone is in hours and may be fractional. floorMod keeps times before the epoch
		// within 0..24 h.
		long local = gmt + (long) (myTimeZone * TimeUtil.HOUR_MS);
		long minutes = Math.floorMod(local, TimeUtil.DAY_MS) / 60000;
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}
}
