/*
 * Holds the precipitation part of a sky and its reset, copy and JSON-reading steps. The error
 * string doubles as the provided flag: clear and a null node leave it at "notProvided", while any
 * present node sets it to null. isProvided looks only at error, but have also needs both mode and
 * intensity.
 */
package yo.lib.model.weather.model.part;

import org.json.JSONObject;

/**
 * mode: "rain", "snow" or "hail"; intensity: "light", "regular" or "heavy"; error "notProvided" marks no data.
 */
public class Precipitation {
    public String error = "notProvided";
    public String mode;
    public String intensity;
    public float probability = Float.NaN;
    public Snow snow = new Snow();

    public boolean isProvided() {
        return error == null;
    }

    public boolean have() {
        return error == null && mode != null && intensity != null;
    }

    public boolean isSnow() {
        return have() && "snow".equals(mode);
    }

    public void setContent(Precipitation p) {
        error = p.error;
        mode = p.mode;
        intensity = p.intensity;
        probability = p.probability;
        // Copies only the level into this instance's own Snow object, so the two instances do not
        // share one Snow.
        snow.level = p.snow.level;
    }

    public void clear() {
        error = "notProvided";
        mode = null;
        intensity = null;
        probability = Float.NaN;
        snow.level = Float.NaN;
    }

    public void readJson(JSONObject node) {
        clear();
        if (node == null) return;
        // A present node counts as provided even if it has none of the keys; missing keys stay
        // null or NaN, so have() is then false.
        error = null;
        mode = node.optString("mode", null);
        intensity = node.optString("intensity", null);
        probability = (float) node.optDouble("probability", Double.NaN);
        snow.level = (float) node.optDouble("snowLevel", Double.NaN);
    }

    /** Snow on the ground, level in cm. */
    public static class Snow {
        public float level = Float.NaN;
    }
}
