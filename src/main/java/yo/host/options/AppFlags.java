/*
 * Static build switches, plus the store link that is added to shared texts.
 */
package yo.host.options;

import yo.host.Host;

/**
 * Build flags.
 */
public class AppFlags {
    public enum Distributor {
        GOOGLE, HUAWEI, AMAZON
    }

    public static boolean inspectorClip = true;
    public static boolean adsDisabled = false;
    public static boolean landscapesUnlocked = false;

    /** The store link appended to shared texts. */
    public static String getShareSuffix() {
        String packageName = Host.geti().app.getPackageName();
        // Picks the store page by StoreInfo.store and appends the app's package name. Any value
        // not matched by the two checks, GOOGLE included, gets the last link.
        if (StoreInfo.store == Distributor.AMAZON) {
            return "https://www.amazon.com/gp/mas/dl/android?p=" + packageName;
        }
        if (StoreInfo.store == Distributor.HUAWEI) {
            return "https://appgallery.huawei.com/app/" + packageName;
        }
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }
}
