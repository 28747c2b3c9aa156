package yo.host.options;

/**
 * The store this build is made for.
 */
public class StoreInfo {
    /**
     * Defaults to Google; AppFlags picks the share link from this.
     */
    public static AppFlags.Distributor store = AppFlags.Distributor.GOOGLE;
}
