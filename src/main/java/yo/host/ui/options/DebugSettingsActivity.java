/*
 * Hosts the Debug settings screen as a preference fragment over DebugSettings. Each time the
 * fragment starts, the switches and the minimal-hours list are filled from the stored values. When
 * it pauses they are written back through the setters, followed by ConfigStore.geti().apply(). The
 * do_not_lock_landscapes switch drives DebugSettings.isLandscapesLockingDisabled(), which
 * PhotoLandscapeCardController reads to unlock every landscape card.
 */
package yo.host.ui.options;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.SwitchPreferenceCompat;

import rs.lib.RsDebug;

import yo.app.R;
import yo.host.Host;
import yo.host.debugsettings.ConfigStore;
import yo.host.debugsettings.DebugSettings;
import yo.lib.android.BaseActivity;
import rs.lib.locale.RsLocale;

public class DebugSettingsActivity extends BaseActivity {

    public DebugSettingsActivity() {
        super(Host.geti().app, android.R.id.content);
    }

    @Override
    protected void doCreate(Bundle savedInstance) {
        setTitle(RsLocale.get("Debug"));
    }

    @Override
    protected Fragment doCreateFragment(Bundle vars) {
        return new DebugSettingsFragment();
    }

    public static class DebugSettingsFragment extends BasePreferenceFragment
    {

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
            addPreferencesFromResource(R.xml.debug_settings);

            setupPreferences();
        }


        private void setupPreferences()
        {
        }

        private void loadPreferences() {

            SwitchPreferenceCompat fpsPreference = (SwitchPreferenceCompat)findPreference("fps_counter");
            fpsPreference.setChecked(DebugSettings.isFpsCounter());

            SwitchPreferenceCompat debugPanelPreference = (SwitchPreferenceCompat)findPreference("debug_panel");
            debugPanelPreference.setChecked(DebugSettings.isDebugPanel());

            SwitchPreferenceCompat parallaxPanelPreference = (SwitchPreferenceCompat)findPreference("parallax_panel");
            // The parallax panel switch reads from the nested ParallaxSettings object, not from
            // the top-level "panel" key that debug_panel uses.
            parallaxPanelPreference.setChecked(DebugSettings.ParallaxSettings.isParallaxPanel());

            SwitchPreferenceCompat debugVisibilityPreference = (SwitchPreferenceCompat)findPreference("debug_visibility");
            debugVisibilityPreference.setChecked(DebugSettings.isDebugVisibility());

            SwitchPreferenceCompat allFreePreference = (SwitchPreferenceCompat)findPreference("do_not_lock_landscapes");
            allFreePreference.setChecked(DebugSettings.isLandscapesLockingDisabled());
            // The switch is shown only in debug builds, yet its value is still loaded here and
            // saved in savePreferences in every build.
            allFreePreference.setVisible(RsDebug.enabled);

            // The stored hours, 15 when unset, become the selected entry as a string; for example
            // 15 becomes "15".
            String minimumHoursToFillScreen = "" + DebugSettings.getMinimalHoursToFillScreen();
            CustomListPreference minimalHours = (CustomListPreference) findPreference("minimal_hours_to_fill_screen");
            // This produces 19 choices, "6" through "24". The stored value is the current
            // selection.
            String[] values = new String[19];
            for (int i = 0; i < values.length; i++) {
                values[i] = "" + (i + 6);
            }
            minimalHours.setEntries(values);
            minimalHours.setEntryValues(values);
            minimalHours.setDialogTitle(RsLocale.get("Minimal hours to fill screen"));
            minimalHours.setValue(minimumHoursToFillScreen);
        }

        private void savePreferences() {
            SwitchPreferenceCompat fpsPreference = (SwitchPreferenceCompat)findPreference("fps_counter");
            // Each setter writes one key and invalidates the store, so one save triggers several
            // invalidations before apply().
            DebugSettings.setFpsCounter(fpsPreference.isChecked());

            SwitchPreferenceCompat debugPanelPreference = (SwitchPreferenceCompat)findPreference("debug_panel");
            DebugSettings.setDebugPanel(debugPanelPreference.isChecked());

            SwitchPreferenceCompat parallaxPanelPreference = (SwitchPreferenceCompat)findPreference("parallax_panel");
            DebugSettings.ParallaxSettings.setParallaxPanel(parallaxPanelPreference.isChecked());

            SwitchPreferenceCompat debugVisibilityPreference = (SwitchPreferenceCompat)findPreference("debug_visibility");
            DebugSettings.setDebugVisibility(debugVisibilityPreference.isChecked());

            SwitchPreferenceCompat allFreePreference = (SwitchPreferenceCompat)findPreference("do_not_lock_landscapes");
            DebugSettings.setLandscapesLockingDisabled(allFreePreference.isChecked());

            ListPreference minimalHours = (ListPreference) findPreference("minimal_hours_to_fill_screen");
            // Hours are saved only when the list has a value. parseInt assumes one of the
            // numeric entries above.
            if (minimalHours != null && minimalHours.getValue() != null) {
                // For the entry "15", parseInt gives 15, which setMinimalHoursToFillScreen stores
                // under minimal_hours_to_fill_screen.
                DebugSettings.setMinimalHoursToFillScreen(Integer.parseInt(minimalHours.getValue()));
            }


            // apply() runs only after all setters have written their keys.
            ConfigStore.geti().apply();
            ConfigStore.geti().apply();
        }
    }

}
