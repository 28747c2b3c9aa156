/*
 * A BaseActivity on the host's app whose doCreate only sets the localized title; it passes no
 * container id, so no fragment is added.
 */
package yo.host.ui.options;

import android.os.Bundle;

import rs.lib.locale.RsLocale;

import yo.host.Host;
import yo.lib.android.BaseActivity;

/**
 * The units screen, opened from Settings.
 */
public class UnitsSettingsActivity extends BaseActivity {

    public UnitsSettingsActivity() {
        super(Host.geti().app);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setTitle(RsLocale.get("Units"));
    }
}
