/*
 * Reads and writes debug options kept as JSON inside the data of the loaded ConfigStore. Each
 * getter fetches the "debug" object through loadDebugJson(false) and returns either the stored
 * value or a fixed default. Each setter fetches the object with true, writes one key, then
 * invalidates the store. The nested ParallaxSettings follows the same pattern on a separate
 * "debug/parallax" object. The setters here only invalidate; the settings screens in this document
 * call ConfigStore.geti().apply() after a batch of setters.
 */
package yo.host.debugsettings;

import org.json.JSONObject;

import rs.lib.RsSystem;
import rs.lib.geom.Point;
import rs.lib.json.JsonUtil;

public class DebugSettings {

    /**
     * Getters fetch the object again on every call, so a value written by a setter is seen by the
     * next getter. An absent key yields the default passed as the last argument, here false.
     */
    public static boolean isDebugPanel() {
        return JsonUtil.getBoolean(loadDebugJson(false), "panel", false);
    }

    public static void setDebugPanel(boolean value) {
        JsonUtil.setBoolean(loadDebugJson(true), "panel", value);

        // Every setter invalidates the store at once on the calling thread. loadDebugJson(true)
        // has already queued a second invalidate on the main thread, so each write triggers two.
        ConfigStore.geti().invalidate();
    }

    public static boolean isDebugVisibility() {
        return JsonUtil.getBoolean(loadDebugJson(false), "visibility", false);
    }

    public static void setDebugVisibility(boolean value) {
        JsonUtil.setBoolean(loadDebugJson(true), "visibility", value);
        ConfigStore.geti().invalidate();
    }

    public static boolean isFpsCounter() {
        return JsonUtil.getBoolean(loadDebugJson(false), "fpsCounter", false);
    }

    public static void setFpsCounter(boolean value) {
        JsonUtil.setBoolean(loadDebugJson(true), "fpsCounter", value);
        ConfigStore.geti().invalidate();
    }

    public static boolean isTomorrowVisible() {
        return JsonUtil.getBoolean(loadDebugJson(false), "tomorrowVisible", false);
    }

    public static void setTomorrowVisible(boolean value) {
        JsonUtil.setBoolean(loadDebugJson(true), "tomorrowVisible", value);
        ConfigStore.geti().invalidate();
    }

    public static boolean isVirtualRealityEnabled() {
        return JsonUtil.getBoolean(loadDebugJson(false), "virtualReality", false);
    }

    public static boolean isFlagC() {
        return JsonUtil.getBoolean(loadDebugJson(false), "c", false);
    }

    public static boolean isHelpDisabled() {
        return JsonUtil.getBoolean(loadDebugJson(false), "helpDisabled", false);
    }

    public static boolean isDebugOn() {
        return JsonUtil.getBoolean(loadDebugJson(false), "on", false);
    }

    public static void setDebugOn(boolean value) {
        JsonUtil.setBoolean(loadDebugJson(true), "on", value);
        ConfigStore.geti().invalidate();
    }

    public static boolean isLandscapesLockingDisabled() {
        return JsonUtil.getBoolean(loadDebugJson(false), "isLandscapesLockingDisabled", false);
    }

    public static void setLandscapesLockingDisabled(boolean value) {
        JsonUtil.setBoolean(loadDebugJson(true), "isLandscapesLockingDisabled", value);
        ConfigStore.geti().invalidate();
    }

    /**
     * Returns null when no server URL is stored, so callers have to handle an absent value.
     */
    public static String getServerUrl() {
        return JsonUtil.getString(loadDebugJson(false), "serverUrl", (String)null);
    }

    public static void setServerUrl(String url) {
        JsonUtil.setAttribute(loadDebugJson(true), "serverUrl", url);
        ConfigStore.geti().invalidate();
    }


    /**
     * Shared access point for the top-level debug keys. Getters pass false and setters pass true
     * as the takeOwnership flag handed to JsonUtil.getJson.
     */
    private static JSONObject loadDebugJson(boolean takeOwnership) {
        JSONObject result = JsonUtil.getJson(ConfigStore.getLoaded().getData(), "debug", takeOwnership);
        // Only the writing path queues the extra invalidate, so reads never post to the main
        // thread.
        if (takeOwnership) {
            // invalidate once more on the main thread
            RsSystem.geti().mainThread.post(new Runnable() {
                @Override
                public void run() {
                    ConfigStore.geti().invalidate();
                }
            });
        }
        return result;
    }

    /**
     * Defaults to 15 hours when the key is missing; DebugSettingsActivity offers choices from 6 to
     * 24.
     */
    public static int getMinimalHoursToFillScreen() {
        return JsonUtil.getInt(loadDebugJson(false), "minimal_hours_to_fill_screen", 15);
    }

    public static void setMinimalHoursToFillScreen(int hours) {
        JsonUtil.setInt(loadDebugJson(true), "minimal_hours_to_fill_screen", hours);
        ConfigStore.geti().invalidate();
    }

    /**
     * Parallax debug options live in their own JSON object, so keys such as "panel" do not clash
     * with the top-level debug key of the same name.
     */
    public static class ParallaxSettings
    {

        public static boolean isParallaxPanel() {
            return JsonUtil.getBoolean(loadParallaxJson(false), "panel", false);
        }

        public static void setParallaxPanel(boolean b) {
            JsonUtil.setBoolean(loadParallaxJson(true), "panel", b);
            ConfigStore.geti().invalidate();
        }

        public static boolean isParallaxEnabled() {
            return JsonUtil.getBoolean(loadParallaxJson(false), "enabled", false);
        }

        public static void setParallaxEnabled(boolean b) {
            JsonUtil.setBoolean(loadParallaxJson(true), "enabled", b);
            ConfigStore.geti().invalidate();
        }

        /**
         * A missing quality reads as -1 and a missing focus or speed reads as NaN, so callers can
         * tell an unset value from a real one.
         */
        public static int getQuality() {
            return JsonUtil.getInt(loadParallaxJson(false), "quality", -1);
        }

        public static void setQuality(int value) {
            JsonUtil.setInt(loadParallaxJson(true), "quality", value);
            ConfigStore.geti().invalidate();
        }

        public static float getFocus() {
            return JsonUtil.getFloat(loadParallaxJson(false), "focus", Float.NaN);
        }

        public static void setFocus(float value) {
            // Skips the write and the invalidation when the value is unchanged. Because NaN never
            // equals itself, setFocus(Float.NaN) on an unset focus still writes and invalidates.
            float old = getFocus();
            if (old == value) return;
            // The float is stored as a double and read back through getFloat.
            JsonUtil.setDouble(loadParallaxJson(true), "focus", (double) value);
            ConfigStore.geti().invalidate();
        }

        /**
         * Fills the caller's Point in place; an absent x or y becomes NaN.
         */
        public static void readRadius(Point radius) {
            JSONObject radiusJson = JsonUtil.getJson(loadParallaxJson(false), "radius", false);
            radius.x = JsonUtil.getFloat(radiusJson, "x", Float.NaN);
            radius.y = JsonUtil.getFloat(radiusJson, "y", Float.NaN);
        }

        public static void writeRadius(Point radius) {
            // Both the parallax object and its nested "radius" object are fetched with true, as on
            // every write path.
            JSONObject radiusJson = JsonUtil.getJson(loadParallaxJson(true), "radius", true);
            JsonUtil.setDouble(radiusJson, "x", (double) radius.x);
            JsonUtil.setDouble(radiusJson, "y", (double) radius.y);
            ConfigStore.geti().invalidate();
        }

        public static boolean isRadiusLocked() {
            return JsonUtil.getBoolean(loadParallaxJson(false), "radiusLock", false);
        }

        public static void setRadiusLocked(boolean value) {
            JsonUtil.setBoolean(loadParallaxJson(true), "radiusLock", value);
            ConfigStore.geti().invalidate();
        }

        public static boolean isSpeedVisible() {
            return JsonUtil.getBoolean(loadParallaxJson(false), "speedVisible", false);
        }

        public static void setSpeedVisible(boolean value) {
            JsonUtil.setBoolean(loadParallaxJson(true), "speedVisible", value);
            ConfigStore.geti().invalidate();
        }

        public static float getSpeedRps() {
            return JsonUtil.getFloat(loadParallaxJson(false), "speedRps", Float.NaN);
        }

        public static void setSpeedRps(float value) {
            // Same unchanged-value check as setFocus, with the same NaN behaviour.
            float old = getSpeedRps();
            if (old == value) return;
            JsonUtil.setDouble(loadParallaxJson(true), "speedRps", (double) value);
            ConfigStore.geti().invalidate();
        }


        /**
         * Same as loadDebugJson, but for the parallax object: passing true also queues a
         * main-thread invalidate.
         */
        private static JSONObject loadParallaxJson(boolean takeOwnership) {
            JSONObject result = JsonUtil.getJson(ConfigStore.getLoaded().getData(), "debug/parallax", takeOwnership);
            if (takeOwnership) {
                // invalidate once more on the main thread
                RsSystem.geti().mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        ConfigStore.geti().invalidate();
                    }
                });
            }
            return result;
        }

    }

}
