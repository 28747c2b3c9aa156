package yo.wallpaper;

import android.os.Bundle;

import rs.lib.locale.RsLocale;

import yo.host.Host;
import yo.lib.android.BaseActivity;

/**
 * The wallpaper settings, opened from Settings with the extra "inApp".
 */
public class WallpaperSettingsActivityForApp extends BaseActivity {

    public WallpaperSettingsActivityForApp() {
        // Built on the host's app object.
        super(Host.geti().app);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        // Only the localized title is set here.
        setTitle(RsLocale.get("Wallpaper"));
    }
}
