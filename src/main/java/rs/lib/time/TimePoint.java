package rs.lib.time;

/**
 * A value at a time (ms).
 */
public class TimePoint {
	/**
	 * Both fields are public and unchecked; a point can change after it is created.
	 */
	public long time;
	public float value;

	public TimePoint(long time, float value) {
		this.time = time;
		this.value = value;
	}

	@Override
	public String toString() {
		return "TimePoint{time=" + time + ", value=" + value + "}";
	}
}
