package yo.host.options.prefs;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.host.debugsettings.ConfigStore;

/**
 * The sound volume, a fraction 0..1, in the "sound" object of the options JSON.
 */
public class SoundSettings {

    public static float getVolume() {
        // 0.75 when no volume has been saved.
        return JsonUtil.getFloat(json(false), "volume", 0.75f);
    }

    public static void setVolume(float volume) {
        // Stored as a double and read back as a float; callers keep it within 0..1.
        JsonUtil.setDouble(json(true), "volume", (double) volume);
        ConfigStore.geti().invalidate();
    }

    private static JSONObject json(boolean create) {
        return JsonUtil.getJson(ConfigStore.getLoaded().getData(), "sound", create);
    }
}
