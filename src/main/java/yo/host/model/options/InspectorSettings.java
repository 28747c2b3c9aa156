package yo.host.model.options;

import rs.lib.json.JsonUtil;

import yo.host.debugsettings.ConfigStore;

/**
 * Inspector options, in the "inspector" object of the options JSON.
 */
public class InspectorSettings {

    /** A locked inspector can't be expanded. */
    public static boolean isLocked() {
        // Passing false leaves the "inspector" object uncreated on a read; without a "locked" key
        // the inspector is unlocked.
        return JsonUtil.getBoolean(JsonUtil.getJson(ConfigStore.getLoaded().getData(), "inspector", false), "locked", false);
    }
}
