package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.host.Host;
import yo.host.debugsettings.ConfigStore;

/**
 * HUD options, in the "ui" object of the options JSON: which HUD parts show and the phone or tablet layout.
 */
public class UiSettings {

    /** Parts: "header", "forecastPanel", "timeBar"; all shown unless switched off. */
    public static boolean isVisible(String part) {
        // Nested as ui.visible.<part>; a part not listed is shown.
        return JsonUtil.getBoolean(JsonUtil.getJson(json(false), "visible", false), part, true);
    }

    public static boolean isFlagHiddenFeatures() {
        return JsonUtil.getBoolean(json(false), "hiddenFeatures", false);
    }

    /** The phone layout, unless the options say otherwise: on screens narrower than 600dp. */
    public static boolean isPhone() {
        // A smallest width under 600dp counts as a phone; the "phone" option overrides that either
        // way.
        boolean narrow = Host.geti().app.getResources().getConfiguration().smallestScreenWidthDp < 600;
        return JsonUtil.getBoolean(json(false), "phone", narrow);
    }

    private static JSONObject json(boolean create) {
        return JsonUtil.getJson(ConfigStore.getLoaded().getData(), "ui", create);
    }
}
