package yo.host.model;

import yo.host.options.AppSettings;

/**
 * Whether ads are shown: only to users without the full version.
 */
public class AdsModel {
    private final AppSettings myAppSettings;

    public AdsModel(AppSettings appSettings) {
        myAppSettings = appSettings;
    }

    /**
     * Asks the licence on each call, so it follows licence changes.
     */
    public boolean isEnabled() {
        return !myAppSettings.isUnlimited();
    }
}
