/*
 * Holds a pan and zoom that is copied by value through assign and saved to JSON. readJson falls
 * back to pan 0 and zoom 1 for missing keys, the same values a new instance starts with.
 */
package yo.lib.yogl.stage.landscape;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pan (in pixels) and zoom (1 = the whole picture) of a landscape.
 */
public class LandscapeTransform {
    public float panX;
    public float panY;
    public float zoom = 1;

    /**
     * Copies the three values, so the argument is not shared and later changes to either do not
     * affect the other.
     */
    public void assign(LandscapeTransform t) {
        panX = t.panX;
        panY = t.panY;
        zoom = t.zoom;
    }

    void readJson(JSONObject json) {
        panX = (float) json.optDouble("panX", 0);
        panY = (float) json.optDouble("panY", 0);
        zoom = (float) json.optDouble("zoom", 1);
    }

    JSONObject writeJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("panX", panX);
        json.put("panY", panY);
        json.put("zoom", zoom);
        return json;
    }
}
