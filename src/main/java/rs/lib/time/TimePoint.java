package rs.lib.time;

/**
 * A value at a time: a = time (ms), b = value.
 */
public class TimePoint {
	public long a;
	public float b;

	public TimePoint(long time, float value) {
		a = time;
		b = value;
	}

	@Override
	public String toString() {
		return "TimePoint{time=" + a + ", value=" + b + "}";
	}
}
