/*
 * Holds thunderstorm data read from a numeric "thunderstorm" key of the parent sky node, with the
 * same not-provided convention as precipitation.
 */
package yo.lib.model.weather.model.part;

import org.json.JSONObject;

public class Thunderstorm {
    public String error = "notProvided";
    public float probability = Float.NaN;

    public boolean isProvided() {
        return error == null;
    }

    public boolean have() {
        // NaN is not <= 0, so a provided storm with no probability counts as present; 0 or a
        // negative value does not.
        return error == null && !(probability <= 0);
    }

    public void setContent(Thunderstorm t) {
        error = t.error;
        probability = t.probability;
    }

    public void clear() {
        error = "notProvided";
        probability = Float.NaN;
    }

    public void readJson(JSONObject parent) {
        clear();
        if (parent == null || !parent.has("thunderstorm")) return;
        error = null;
        probability = (float) parent.optDouble("thunderstorm", Double.NaN);
    }
}
