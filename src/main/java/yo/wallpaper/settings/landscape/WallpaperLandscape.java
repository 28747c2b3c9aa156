/*
 * Reads and writes the landscape id kept in the "wallpaper" node of the ConfigStore data. Both
 * methods work on the object that ConfigStore.geti().getData() returns, so a write changes that
 * data in place. The store is invalidated only after the new id is in it.
 */
package yo.wallpaper.settings.landscape;

import org.json.JSONException;
import org.json.JSONObject;

import yo.host.debugsettings.ConfigStore;

/**
 * The landscape chosen for the live wallpaper, kept in the options as "wallpaper/landscape".
 */
public class WallpaperLandscape {

    public static String getLandscapeId() {
        JSONObject wallpaper = ConfigStore.geti().getData().optJSONObject("wallpaper");
        // Returns null when there is no wallpaper node, and also when the node has no landscape
        // key, since the fallback given to optString is null.
        return wallpaper != null ? wallpaper.optString("landscape", null) : null;
    }

    public static void setLandscapeId(String landscapeId) {
        JSONObject data = ConfigStore.geti().getData();
        try {
            JSONObject wallpaper = data.optJSONObject("wallpaper");
            // The node is created on the first write, so setting an id never needs a wallpaper
            // node to exist already.
            if (wallpaper == null) {
                wallpaper = new JSONObject();
                data.put("wallpaper", wallpaper);
            }
            wallpaper.put("landscape", landscapeId);
        } catch (JSONException e) {
            // The checked JSONException is wrapped, so callers need no throws clause.
            throw new RuntimeException(e);
        }
        ConfigStore.geti().invalidate();
    }
}
