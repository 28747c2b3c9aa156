package yo.daydream;

import android.os.Bundle;

import rs.lib.locale.RsLocale;

import yo.host.Host;
import yo.lib.android.BaseActivity;

/**
 * The daydream settings, opened from Settings with the extra "inApp".
 */
public class DreamSettingsActivityForApp extends BaseActivity {

    /**
     * Activities need a no-argument constructor, so the app object comes from the Host singleton.
     */
    public DreamSettingsActivityForApp() {
        super(Host.geti().app);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setTitle(RsLocale.get("Daydream"));
    }
}
