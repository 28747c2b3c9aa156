/*
 * Adds a copy helper and a fallback distance to a number.
 */
package yo.lib.model.weather.model.part;

import yo.lib.model.yodata.YoNumber;

/**
 * Visibility distance in metres.
 */
public class Visibility extends YoNumber {
    public static final float DEFAULT_DISTANCE = 10000;

    public void set(Visibility v) {
        setNumber(v);
    }

    /**
     * A value that is not provided or is NaN resolves to 10000 m.
     */
    public float resolveDistance() {
        return isProvided() ? value : DEFAULT_DISTANCE;
    }
}
