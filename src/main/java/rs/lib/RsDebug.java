package rs.lib;

/**
 * Debug switches.
 */
public class RsDebug {
    // a debug build: debug-only UI and listeners are on
    public static boolean enabled = false;
    // verbose weather logging
    public static boolean weatherLogging = false;
    // throw on internal errors instead of logging them
    public static boolean throwOnInternalError = false;
    // timing logs
    public static boolean timingLogging = false;
    /**
     * Further debug-only switches. Each starts false and keeps that value unless set elsewhere.
     */
    public static boolean debugLayout = false;
    public static boolean isHudShifted = false;
    public static boolean isHintsHidden = false;
    public static boolean isHelpHidden = false;
    public static boolean keepQuickScale = false;
    // hours scrolled across the screen width in VR mode; NaN = the normal scroll speed
    public static float vrScrollHours = Float.NaN;
}
