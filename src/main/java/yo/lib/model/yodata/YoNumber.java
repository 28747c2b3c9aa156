/*
 * Carries a float value with an optional error id; a number counts as provided only when there is
 * no error and the value is not NaN.
 */
package yo.lib.model.yodata;

import org.json.JSONObject;

/**
 * A weather number; NaN or an error id means it is not provided.
 */
public class YoNumber {
    public float value = Float.NaN;
    public String error;

    public boolean isProvided() {
        return error == null && !Float.isNaN(value);
    }

    public float getValue() {
        return value;
    }

    /**
     * Setting a value clears any error, so the number becomes provided unless the value is NaN.
     */
    public void setValue(float value) {
        this.value = value;
        error = null;
    }

    public void setNumber(YoNumber n) {
        value = n.value;
        error = n.error;
    }

    public void clear() {
        value = Float.NaN;
        error = null;
    }

    /**
     * Linear blend toward end: from 10 to 20 with k = 0.25 gives 12.5. A NaN at either end leaves
     * the value unchanged; errors are not checked.
     */
    public void interpolate(YoNumber end, float k) {
        if (Float.isNaN(value) || Float.isNaN(end.value)) return;
        value = value + k * (end.value - value);
    }

    public void readJson(JSONObject parent, String name) {
        clear();
        if (parent == null || !parent.has(name)) return;
        // A key that is present but not numeric yields NaN, so the number stays not provided.
        value = (float) parent.optDouble(name, Double.NaN);
    }

    public String toString() {
        return error != null ? "error=" + error : Float.toString(value);
    }
}
