/*
 * A BaseActivity on the host's app whose doCreate only sets the localized title; since it passes
 * no container id, BaseActivity adds no fragment.
 */
package yo.host.ui.options;

import android.os.Bundle;

import rs.lib.locale.RsLocale;

import yo.host.Host;
import yo.lib.android.BaseActivity;

/**
 * The weather providers screen, opened from Settings.
 */
public class WeatherSettingsActivity extends BaseActivity {

    public WeatherSettingsActivity() {
        super(Host.geti().app);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setTitle(RsLocale.get("Weather"));
    }
}
