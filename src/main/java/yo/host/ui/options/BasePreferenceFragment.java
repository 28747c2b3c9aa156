package yo.host.ui.options;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Base of the settings screens' fragments: the screen fills its preferences in doCreatePreferences and hears clicks
 * and changes of the preferences it listens to.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey is not passed on, so subclasses always fill the whole screen.
        doCreatePreferences(savedInstanceState);
    }

    protected void doCreatePreferences(Bundle savedInstanceState) {
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // False lets the click go on to the preference's own default handling.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // True accepts every new value, so the preference stores it.
        return true;
    }
}
