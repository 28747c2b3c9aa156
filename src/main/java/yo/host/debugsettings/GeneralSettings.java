/*
 * Boolean user options stored under the "general" object of the shared options JSON, each with its
 * own default when its key is absent. Reads go through getLoaded, so the first read loads the
 * options file. Each write changes the object in place and calls invalidate, which tells the
 * listeners and schedules the save.
 */
package yo.host.debugsettings;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * The user's general options, in the "general" object of the options JSON.
 */
public class GeneralSettings {

    public static boolean isParallaxEffect() {
        return get("parallaxEffect", true);
    }

    public static void setParallaxEffect(boolean value) {
        set("parallaxEffect", value);
    }

    public static boolean isAnimatePhotoLandscapes() {
        return get("animatePhotoLandscapes", true);
    }

    public static void setAnimatePhotoLandscapes(boolean value) {
        set("animatePhotoLandscapes", value);
    }

    public static boolean isFullScreen() {
        return get("fullScreen", false);
    }

    public static void setFullScreen(boolean value) {
        set("fullScreen", value);
    }

    public static boolean isFunEnabled() {
        return get("fun", true);
    }

    public static void setFunEnabled(boolean value) {
        set("fun", value);
    }

    public static boolean isExitConfirmationEnabled() {
        return get("exitConfirmation", true);
    }

    public static void setExitConfirmationEnabled(boolean value) {
        set("exitConfirmation", value);
    }

    public static boolean isHelpDismissed() {
        return get("helpDismissed", false);
    }

    public static void setHelpDismissed(boolean value) {
        set("helpDismissed", value);
    }

    public static boolean isBottomPanelEnabled() {
        return get("bottomPanel", true);
    }

    private static boolean get(String key, boolean defaultValue) {
        // Passes create=false, so reading never adds an empty "general" object to the options.
        return JsonUtil.getBoolean(json(false), key, defaultValue);
    }

    private static void set(String key, boolean value) {
        // create=true makes the "general" object on the first write; invalidate then triggers the
        // save.
        JsonUtil.setBoolean(json(true), key, value);
        ConfigStore.geti().invalidate();
    }

    private static JSONObject json(boolean create) {
        return JsonUtil.getJson(ConfigStore.getLoaded().getData(), "general", create);
    }
}
