/*
 * Keeps one long per landscape url in the "landscapeTimestamps" object of the shared options JSON.
 * set writes the value and calls invalidate to schedule the save.
 */
package yo.host.options.debugsettings;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.host.debugsettings.ConfigStore;

/**
 * The last-use time of each downloaded landscape, by landscape url, in the options JSON.
 */
public class LandscapeTimestamps {

    /** Milliseconds, 0 when unknown. */
    public static long get(String landscapeUrl) {
        JSONObject json = JsonUtil.getJson(ConfigStore.getLoaded().getData(), "landscapeTimestamps", false);
        // A missing object or key gives 0, and reading never creates the object.
        return json == null ? 0 : json.optLong(landscapeUrl, 0);
    }

    public static void set(String landscapeUrl, long timestamp) {
        JSONObject json = JsonUtil.getJson(ConfigStore.getLoaded().getData(), "landscapeTimestamps", true);
        try {
            json.put(landscapeUrl, timestamp);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        ConfigStore.geti().invalidate();
    }
}
