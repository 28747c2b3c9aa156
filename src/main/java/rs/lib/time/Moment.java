package rs.lib.time;

import rs.lib.event.Event;
import rs.lib.event.Signal;

/**
 * A time at a location: GMT time plus the location's zone offset in hours. A live moment follows the clock.
 * Setters only record the change; apply() dispatches onChange once for all changes since the last apply.
 */
public class Moment {
	public Signal onChange = new Signal();

	private long myGmt;
	private float myTimeZone = 0;
	private boolean myIsLive = true;
	private boolean myIsLocalLock = false;
	private boolean myIsInvalid = false;

	public float getTimeZone() {
		return myTimeZone;
	}

	public void setTimeZone(float timeZone) {
		if (myTimeZone == timeZone) return;
		myTimeZone = timeZone;
		invalidate();
	}

	public long getGmtTime() {
		// Live reads the clock on every call; the stored gmt is kept but not used until the moment
		// is set again.
		return myIsLive ? TimeUtil.getCurrentTime() : myGmt;
	}

	public void setGmtTime(long gmt) {
		// A live moment always takes the value, even one equal to the stored gmt, because this
		// setter is what stops it following the clock.
		if (!myIsLive && myGmt == gmt) return;
		myGmt = gmt;
		myIsLive = false;
		invalidate();
	}

	public long getLocalTimeMs() {
		return TimeUtil.gmtToLocal(getGmtTime(), myTimeZone);
	}

	public void setLocalTimeMs(long local) {
		setGmtTime(TimeUtil.localToGmt(local, myTimeZone));
	}

	public long getLocalDayStartMs() {
		return TimeUtil.getDayStart(getLocalTimeMs());
	}

	public boolean isLive() {
		return myIsLive;
	}

	public void goLive() {
		if (myIsLive) return;
		myIsLive = true;
		invalidate();
	}

	public boolean isToday() {
		return TimeUtil.getDaysBetween(getLocalTimeMs(), TimeUtil.getLocalNow(myTimeZone)) == 0;
	}

	public boolean isTomorrow() {
		return TimeUtil.getDaysBetween(getLocalTimeMs(), TimeUtil.getLocalNow(myTimeZone)) == 1;
	}

	/** Moves to the day of the given local time, keeping the time of day; today goes live unless locked. */
	public void setLocalDay(long local) {
		if (!myIsLocalLock && TimeUtil.getDaysBetween(local, TimeUtil.getLocalNow(myTimeZone)) == 0) {
			goLive();
			return;
		}
		long time = getLocalTimeMs();
		// Keeps the time of day. Example: now 10:30 on local day 5, local anywhere in day 7,
		// result 10:30 on day 7.
		setLocalTimeMs(TimeUtil.getDayStart(local) + time - TimeUtil.getDayStart(time));
	}

	/** A locked moment stays pinned to the day it is given, even today. */
	public void setLocalLock(boolean value) {
		myIsLocalLock = value;
	}

	public void clampToStart() {
		goLive();
		apply();
	}

	/** Re-reads "now" for a live moment and notifies. */
	public void refresh() {
		if (!myIsLive) return;
		invalidate();
		apply();
	}

	/**
	 * Copies fields directly, without the setters' checks, and always dispatches onChange.
	 */
	public void assign(Moment m) {
		myTimeZone = m.myTimeZone;
		myGmt = m.myGmt;
		myIsLive = m.myIsLive;
		myIsLocalLock = m.myIsLocalLock;
		invalidate();
		apply();
	}

	public void invalidate() {
		myIsInvalid = true;
	}

	public void apply() {
		// Repeated apply() calls with no change in between dispatch nothing.
		if (!myIsInvalid) return;
		myIsInvalid = false;
		onChange.dispatch(new Event("change"));
	}

	public long getLocalNow() {
		return TimeUtil.getLocalNow(myTimeZone);
	}

	@Override
	public String toString() {
		return "Moment{gmt=" + getGmtTime() + ", timeZone=" + myTimeZone + ", live=" + myIsLive + "}";
	}
}
