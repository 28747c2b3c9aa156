/*
 * Opens the settings, advanced, about and debug settings activities over the loaded host. Each
 * finds the preference fragment under android.R.id.content and clicks preference views directly. A
 * switch change reaches options.json once the activity is paused or destroyed and the main looper
 * has run. The tests also check the results these activities hand back, and how visibility follows
 * the licence and the debug flag.
 */
package yo.host.ui.options;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;

import rs.lib.json.JsonUtil;

import yo.app.R;
import yo.host.Host;
import yo.host.debugsettings.DebugSettings;
import yo.host.license.LicenseInfo;

/** The settings screens over the started app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void started() {
        Host.geti().waitLoaded();
        // Runs anything left posted from the host load before each test starts.
        ShadowLooper.idleMainLooper();
    }

    private static PreferenceFragmentCompat fragment(AppCompatActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * True when the preference's view is VISIBLE; the hidden entries use a different visibility.
     */
    private static boolean shown(Preference preference) {
        return preference.getView().getVisibility() == View.VISIBLE;
    }

    private static JSONObject savedOptions() throws Exception {
        // Idles first so that a save posted by pause or destroy has been written.
        ShadowLooper.idleMainLooper();
        File file = new File(Host.geti().app.getFilesDir(), "options.json");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void settingsOpenAdvancedSaveSwitchesAndOfferFullVersionWhileUnpaid() throws Exception {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        PreferenceFragmentCompat settings = fragment(controller.get());
        // Unpaid and not in debug mode: the full-version entry is shown and the debug entry is
        // hidden.
        assertTrue(shown(settings.findPreference("get_full_version")));
        assertFalse(shown(settings.findPreference("debug")));

        settings.findPreference("advanced").getView().performClick();
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(AdvancedActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode & 0xffff); // the fragment index is in the high bits

        SwitchPreferenceCompat parallax = (SwitchPreferenceCompat) settings.findPreference("parallax_effect");
        // Checked at first; one click turns it off and the pause saves it. The getBoolean default
        // of true means only a stored false passes.
        assertTrue(parallax.isChecked());
        parallax.getView().performClick();
        controller.pause();
        assertFalse(JsonUtil.getBoolean(JsonUtil.findNode(savedOptions(), "general"), "parallaxEffect", true));

        // With this licence the next resume hides the full-version offer.
        Host.geti().getLicense().setInfo(new LicenseInfo(true, false, false));
        controller.resume();
        assertFalse(shown(settings.findPreference("get_full_version")));
    }

    @Test
    public void advancedSavesItsSwitchAndSendReportIsHandedBackBySettings() throws Exception {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        fragment(settings.get()).findPreference("advanced").getView().performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings.get()).getNextStartedActivityForResult();

        ActivityController<AdvancedActivity> advanced = Robolectric.buildActivity(AdvancedActivity.class, started.intent).setup();
        PreferenceFragmentCompat page = fragment(advanced.get());
        // On at first, so the click below stores false.
        assertTrue(((SwitchPreferenceCompat) page.findPreference("fun")).isChecked());
        assertFalse(shown(page.findPreference("tomorrow_visible"))); // a debug switch, in a release build
        page.findPreference("fun").getView().performClick();
        page.findPreference("send_report").getView().performClick();
        // Send report finishes the advanced screen at once.
        assertTrue(advanced.get().isFinishing());
        advanced.pause();
        assertFalse(JsonUtil.getBoolean(JsonUtil.findNode(savedOptions(), "general"), "fun", true));

        // Hands the advanced screen's result code back with no data; settings then reports result
        // code 5 and finishes.
        shadowOf(settings.get()).receiveResult(started.intent, shadowOf(advanced.get()).getResultCode(), null);
        assertEquals(5, shadowOf(settings.get()).getResultCode());
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void aboutShowsBuildNumberAndItsPageCallTurnsDebugOn() throws Exception {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        WebView web = (WebView) about.get().findViewById(R.id.web_content);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The page must contain the build number and no leftover "<?=" placeholders.
        assertTrue(html, html.contains("1.0") && !html.contains("<?="));

        // The bridge method is looked up with getDeclaredMethod and made accessible, then called
        // as the page would call it.
        Object bridge = shadowOf(web).getJavascriptInterface("javaApi");
        Method enableDebug = bridge.getClass().getDeclaredMethod("enableDebug");
        enableDebug.setAccessible(true);
        enableDebug.invoke(bridge);
        ShadowLooper.idleMainLooper();
        // Debug is switched on and the about screen closes.
        assertTrue(DebugSettings.isDebugOn());
        assertTrue(about.get().isFinishing());

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // A settings screen opened after this shows the debug entry.
        assertTrue(shown(fragment(settings.get()).findPreference("debug")));
    }

    @Test
    public void debugSwitchAndHoursRoundTripThroughOptions() throws Exception {
        ActivityController<DebugSettingsActivity> controller = Robolectric.buildActivity(DebugSettingsActivity.class).setup();
        PreferenceFragmentCompat debug = fragment(controller.get());
        assertFalse(((SwitchPreferenceCompat) debug.findPreference("fps_counter")).isChecked());
        debug.findPreference("fps_counter").getView().performClick();
        debug.findPreference("minimal_hours_to_fill_screen").getView().performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picks item index 14 of the hours list, which is the entry that saves 20.
        shadowOf(dialog).clickOnItem(14);
        // Destroying the activity writes the changed values into the debug node.
        controller.pause().stop().destroy();
        JSONObject saved = JsonUtil.findNode(savedOptions(), "debug");
        assertTrue(JsonUtil.getBoolean(saved, "fpsCounter", false));
        assertEquals(20, JsonUtil.getInt(saved, "minimal_hours_to_fill_screen", 0));

        // A new debug screen reads the saved switch back as checked.
        controller = Robolectric.buildActivity(DebugSettingsActivity.class).setup();
        assertTrue(((SwitchPreferenceCompat) fragment(controller.get()).findPreference("fps_counter")).isChecked());
    }
}
