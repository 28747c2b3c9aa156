package rs.lib;

/**
 * Configuration switches of the library.
 */
public class RsConfig {
    /**
     * Static, process-wide switches. Each starts false until something sets it.
     */
    public static boolean opaqueBackground = false;
    public static boolean opaqueBackgroundDisabled = false;
    public static boolean isDemo = false;
    public static boolean isEditMode = false;
    public static boolean unlockAll = false;
    // the reader option that seeds the recent locations from the favourites
    public static String recentLocationsOption = "favorites";
}
