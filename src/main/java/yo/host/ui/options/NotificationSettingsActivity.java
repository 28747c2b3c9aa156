/*
 * A BaseActivity bound to the host's app whose doCreate only sets a localized title once the host
 * has loaded; with no container id given, no fragment is added.
 */
package yo.host.ui.options;

import android.os.Bundle;

import rs.lib.locale.RsLocale;

import yo.host.Host;
import yo.lib.android.BaseActivity;

/**
 * The status-bar notification screen, opened from Settings.
 */
public class NotificationSettingsActivity extends BaseActivity {

    public NotificationSettingsActivity() {
        super(Host.geti().app);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setTitle(RsLocale.get("Notification"));
    }
}
