/*
 * Hosts the Advanced options screen as a preference fragment. Switch values are loaded from
 * GeneralSettings and DebugSettings each time the fragment starts. They are written back when it
 * pauses, followed by ConfigStore.geti().apply(). The send-report item closes the screen with
 * result code 5 for the caller.
 */
package yo.host.ui.options;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;

import rs.lib.RsDebug;

import yo.app.R;
import yo.host.Host;
import yo.host.debugsettings.ConfigStore;
import yo.host.debugsettings.DebugSettings;
import yo.host.debugsettings.GeneralSettings;
import yo.lib.android.BaseActivity;
import rs.lib.locale.RsLocale;

public class AdvancedActivity extends BaseActivity {

    public AdvancedActivity() {
        super(Host.geti().app, android.R.id.content);
    }

    @Override
    protected void doCreate(Bundle savedInstance) {
        setTitle(RsLocale.get("Advanced"));
    }

    @Override
    protected Fragment doCreateFragment(Bundle vars) {
        return new AdvancedSettingsFragment();
    }

    public static class AdvancedSettingsFragment extends BasePreferenceFragment
    {
        /**
         * Loading in onStart rather than at creation re-reads the stored values every time the
         * screen becomes visible again.
         */
        @Override
        public void onStart() {
            super.onStart();

            loadPreferences();
        }

        @Override
        public void onPause() {

            savePreferences();

            super.onPause();
        }

        @Override
        protected void doCreatePreferences(Bundle savedInstanceState) {
            // Titles come from RsLocale at creation. These keys must exist in advanced_settings,
            // because the lookups are used without a null check.
            addPreferencesFromResource(R.xml.advanced_settings);

            PreferenceScreen root = (PreferenceScreen)findPreference("root");

            Preference funPreference = findPreference("fun");
            funPreference.setTitle(RsLocale.get("I want to have fun"));
            funPreference.setSummary(RsLocale.get("Enable surprises"));

            Preference exitConfirmationPreference = findPreference("exit_confirmation");
            exitConfirmationPreference.setTitle(RsLocale.get("Exit confirmation"));

            Preference sendReportPreference = findPreference("send_report");
            sendReportPreference.setTitle(RsLocale.get("Send report"));
        }

        private void loadPreferences() {

            SwitchPreferenceCompat funPreference = (SwitchPreferenceCompat)findPreference("fun");
            funPreference.setChecked(GeneralSettings.isFunEnabled());

            SwitchPreferenceCompat exitConfirmationPreference = (SwitchPreferenceCompat)findPreference("exit_confirmation");
            exitConfirmationPreference.setChecked(GeneralSettings.isExitConfirmationEnabled());

            // When exit confirmation is not available the switch is hidden, but savePreferences
            // still writes its checked state.
            if (!Host.geti().getModel().getAppSettings().isExitConfirmationAvailable()) {
                exitConfirmationPreference.setVisible(false);
            }

            SwitchPreferenceCompat tomorrowVisible = (SwitchPreferenceCompat)findPreference("tomorrow_visible");
            tomorrowVisible.setChecked(DebugSettings.isTomorrowVisible());
            // The tomorrow_visible switch is shown only in debug builds, but its value is still
            // loaded and saved in every build.
            tomorrowVisible.setVisible(RsDebug.enabled);

            Preference sendReportPreference = findPreference("send_report");
            // Only send_report is null-checked; a click on it is routed to onPreferenceClick.
            if(sendReportPreference != null)
            {
                sendReportPreference.setOnPreferenceClickListener(this);
            }
        }

        private void savePreferences() {
            SwitchPreferenceCompat funPreference = (SwitchPreferenceCompat)findPreference("fun");
            GeneralSettings.setFunEnabled(funPreference.isChecked());

            SwitchPreferenceCompat exitConfirmationPreference = (SwitchPreferenceCompat)findPreference("exit_confirmation");
            GeneralSettings.setExitConfirmationEnabled(exitConfirmationPreference.isChecked());

            SwitchPreferenceCompat tomorrowVisible = (SwitchPreferenceCompat)findPreference("tomorrow_visible");
            DebugSettings.setTomorrowVisible(tomorrowVisible.isChecked());

            // The three setters run first, and apply() is called once after them.
            ConfigStore.geti().apply();
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // The key match ignores case. Result code 5 is set before finishing so the launching
            // activity receives it, and returning true marks the click as handled.
            if  ("send_report".equalsIgnoreCase(preference.getKey())) {
                getActivity().setResult(5);
                getActivity().finish();
                return true;
            }

            return false;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            return true;
        }
    }

}
