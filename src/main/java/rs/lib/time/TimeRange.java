/*
 * A span of times with both ends inclusive; when end is before start, contains() is always false.
 */
package rs.lib.time;

public class TimeRange {
	public long start;
	public long end;

	public TimeRange(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public boolean contains(long time) {
		return time >= start && time <= end;
	}

	@Override
	public String toString() {
		return "TimeRange{" + start + ".." + end + "}";
	}
}
