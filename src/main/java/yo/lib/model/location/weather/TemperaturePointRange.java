/*
 * Tracks the lowest and highest temperature seen, each with its time. expand2 feeds values in one
 * at a time, and toLocalTime shifts both stored times from GMT into a given zone.
 */
package yo.lib.model.location.weather;

import rs.lib.time.TimePoint;
import rs.lib.time.TimeUtil;

/**
 * Lowest and highest temperature points.
 */
public class TemperaturePointRange {
    public TimePoint min;
    public TimePoint max;

    public TemperaturePointRange(TimePoint min, TimePoint max) {
        this.min = min;
        this.max = max;
    }

    /**
     * NaN is ignored; a null end takes the first value, and strict comparisons keep the earlier
     * point on ties, e.g. two readings of 5 keep the first time.
     */
    public void expand2(long time, float value) {
        if (Float.isNaN(value)) return;
        if (min == null || value < min.value) min = new TimePoint(time, value);
        if (max == null || value > max.value) max = new TimePoint(time, value);
    }

    public void toLocalTime(float timeZone) {
        // Each call shifts the times again, so calling it twice applies the zone twice.
        if (min != null) min = new TimePoint(TimeUtil.gmtToLocal(min.time, timeZone), min.value);
        if (max != null) max = new TimePoint(TimeUtil.gmtToLocal(max.time, timeZone), max.value);
    }

    public String toString() {
        return "min=" + (min == null ? null : min.value + " at " + min.time) + ", max=" + (max == null ? null : max.value + " at " + max.time);
    }
}
