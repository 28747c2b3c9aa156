/*
 * Builds the app's top-level settings screen from the R.xml.settings preference resource,
 * localizing titles through RsLocale and routing taps to sub-screens. SettingsActivity only sets
 * the title and volume stream and supplies SettingsFragment, which does the rest. The fragment
 * localizes titles once when its preferences are created. On every resume it re-applies click
 * listeners, visibility and summaries, then loads switch and volume values from GeneralSettings
 * and SoundSettings; on every pause it writes them back and applies ConfigStore. Some sub-screens
 * are started for a result, and certain result codes are passed up to this activity's caller,
 * closing the screen.
 */
package yo.host.ui.options;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import rs.lib.Logger;
import rs.lib.locale.RsLocale;
import rs.lib.util.IntentUtils;

import yo.activity.subscription.Subscription;
import yo.activity.subscription.SubscriptionHelper;
import yo.app.R;
import yo.app.UnitsSummary;
import yo.daydream.DreamSettingsActivityForApp;
import yo.host.Host;
import yo.host.debugsettings.ConfigStore;
import yo.host.debugsettings.DebugSettings;
import yo.host.debugsettings.GeneralSettings;
import yo.host.options.prefs.SoundSettings;
import yo.host.options.AppFlags;
import yo.host.options.StoreInfo;
import yo.host.ui.alarm.AlarmListActivity;
import yo.lib.android.BaseActivity;
import yo.wallpaper.WallpaperSettingsActivityForApp;

public class SettingsActivity extends BaseActivity {
	private static String mainFragmentTag = "mainFragment";

	public SettingsActivity() {
		super(Host.geti().app, android.R.id.content);
	}

	@Override
	protected void doCreate(Bundle args) {
		String title = RsLocale.get("Options");
		// When the localized text comes back as the literal "Options", the title reads "Settings"
		// instead; any other translation is shown as is.
		setTitle(title.equals("Options") ? "Settings" : title);

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected Fragment doCreateFragment(Bundle args) {
		return new SettingsFragment();
	}

	/**
	 * The fragment registers itself as the click listener in onResume, so every routed tap arrives
	 * in onPreferenceClick below.
	 */
	public static class SettingsFragment extends BasePreferenceFragment {

		@Override
		protected void doCreatePreferences(Bundle bundle) {
			// Reports a screen view named "Settings" to the analytics tracker each time the
			// preferences are created.
			Tracker tracker = Host.geti().getTracker();
			tracker.setScreenName("Settings");
			tracker.send(new HitBuilders.AppViewBuilder().build());
			
			// The resource must contain the keys looked up below; most results are used without a
			// null check, while animate_photo_landscapes and full_screen are checked and may be
			// absent.
			addPreferencesFromResource(R.xml.settings);

			PreferenceScreen root = (PreferenceScreen) findPreference("root");

			Preference fullVersion = this.findPreference("get_full_version"); 
			fullVersion.setTitle(RsLocale.get("Get Full Version"));
			// The two localized parts are joined and the result passed through RsLocale.get once
			// more, giving in English "No ads. Remove limitations.".
			fullVersion.setSummary(RsLocale.get(RsLocale.get("No ads") + ". "
					+ RsLocale.get("Remove limitations") + "."));

			findPreference("units").setTitle(RsLocale.get("Units"));

			Preference notification = findPreference("notification");
			notification.setTitle(RsLocale.get("Notification"));
			notification.setSummary(RsLocale.get("Temperature in Status Bar"));

			Preference alarmClockPreference =findPreference("alarm_clock");
			alarmClockPreference.setTitle(RsLocale.get("Alarm Clock"));
			alarmClockPreference.setSummary(RsLocale.get("Wake up with YoWindow"));

			findPreference("sound").setTitle(RsLocale.get("Sound"));
			findPreference("view").setTitle(RsLocale.get("View"));

			Preference parallax = findPreference("parallax_effect");
			parallax.setTitle(RsLocale.get("Parallax effect"));
			parallax.setSummary(RsLocale.get("An illusion of 3D space when you tilt the device"));

			Preference animatePhotoLandscapes = findPreference("animate_photo_landscapes");
			if (animatePhotoLandscapes != null) {
				animatePhotoLandscapes.setTitle(RsLocale.get("Animate photo-landscapes"));
			}

			Preference fullScreen = this.findPreference("full_screen");
			if (fullScreen != null) {
				fullScreen.setTitle(RsLocale.get("Full Screen"));
			}

			findPreference("wallpaper").setTitle("Android " + RsLocale.get("Wallpaper"));
			findPreference("dream").setTitle(RsLocale.get("Daydream"));

			findPreference("more").setTitle(RsLocale.get("More"));
			findPreference("advanced").setTitle(RsLocale.get("Advanced"));
			findPreference("about").setTitle(RsLocale.get("About"));
			findPreference("widgets").setTitle(RsLocale.get("Widgets"));
			findPreference("weather").setTitle(RsLocale.get("Weather"));
			findPreference("subscription_settings").setTitle(RsLocale.get("Subscription"));
		}

		/**
		 * Routes a tap by preference key, compared case-insensitively, and returns true when a key
		 * was handled or false for any other key. Most launches add FLAG_ACTIVITY_CLEAR_TOP, so if
		 * that screen is already in the task the activities above it are cleared.
		 */
		@Override
		public boolean onPreferenceClick(Preference preference) {
			String key = preference.getKey();
			if ("subscriptions".equalsIgnoreCase(key)) {
				// Result code 1 is left for the caller of this activity to act on, and the screen
				// closes at once.
				getActivity().setResult(1);
				getActivity().finish();
			} else if ("subscription_settings".equalsIgnoreCase(key))  {
				Intent intent = SubscriptionHelper.createIntent(getActivity());
				startActivity(intent);
			} else if ("units".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), UnitsSettingsActivity.class);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else if ("notification".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), NotificationSettingsActivity.class);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else if ("alarm_clock".equalsIgnoreCase(key)) {
				AlarmListActivity.start(getActivity());
			}
			else if ("wallpaper".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), WallpaperSettingsActivityForApp.class);
				// The "inApp" extra is set for both the wallpaper and the daydream settings
				// screens launched from here.
				intent.putExtra("inApp", true);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 3 pairs with case 3 in onActivityResult.
				startActivityForResult(intent, 3);
			}
			else if ("widgets".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), WidgetSettingsActivity.class);
				startActivity(intent);
			}
			else if ("dream".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), DreamSettingsActivityForApp.class);
				intent.putExtra("inApp", true);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The daydream screen is launched only when IntentUtils.canHandle accepts the
				// intent; otherwise nothing opens, yet the tap is still reported as handled.
				// Request code 2 pairs with case 2 below.
				if (IntentUtils.canHandle(getActivity(), intent)) {
					startActivityForResult(intent, 2);
				}
			}
			else if ("debug".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), DebugSettingsActivity.class);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else if ("about".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			
			else if ("advanced".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), AdvancedActivity.class);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 pairs with case 1 in onActivityResult.
				startActivityForResult(intent, 1);
			}
			else if ("weather".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), WeatherSettingsActivity.class);
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else {
				return false;
			}

			return true;
		}

		/**
		 * Forwards one specific result code per request to this activity's caller and closes the
		 * screen: advanced (1) passes on 5, daydream (2) passes on 6, wallpaper (3) passes on 7.
		 * For example, the advanced screen returning 5 makes this activity finish with result 5;
		 * other codes are ignored.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Results arriving while the hosting BaseActivity is not ready are dropped entirely.
	        if (!((BaseActivity)getActivity()).isReady()) return;
			
			switch (requestCode) {
			case 1:
				if (resultCode == 5) {
	                getActivity().setResult(resultCode);
					getActivity().finish();
				}
				break;
			case 2:
				if (resultCode == 6) {
					getActivity().setResult(resultCode);
					getActivity().finish();
				}
				break;
			case 3:
				if (resultCode == 7) {
					getActivity().setResult(resultCode);
					getActivity().finish();
				}
				break;
			}
		}

		/**
		 * Looked up from the root screen on the first resume and reused on later resumes.
		 */
		private Preference debugPreference;

		/**
		 * Listeners, visibility and summaries are rebuilt on every resume rather than once, so
		 * changes made elsewhere to units, license, subscription or debug state show when the user
		 * returns.
		 */
		@Override
		public void onResume() {
			super.onResume();
			PreferenceScreen root = (PreferenceScreen) findPreference("root");
			Preference fullVersionPreference = findPreference("get_full_version");
	        // The full-version entry is offered only when a purchase is available and the store is
	        // not Huawei; otherwise it is hidden.
	        if (Host.geti().getLicense().getInfo().isPurchaseAvailable() && StoreInfo.store != AppFlags.Distributor.HUAWEI) {
				fullVersionPreference.setOnPreferenceClickListener(this);
			}
			else {
				if (fullVersionPreference != null) {
					fullVersionPreference.setVisible(false);
				}
			}

			Subscription subscription = SubscriptionHelper.getSubscription();
			boolean isSubscriptionActive = Host.geti().getLicense().getInfo().isSubscriptionActive();
			boolean logOn = Logger.enabled;
			// An active subscription hides the full-version entry even when a purchase is
			// available.
			if (isSubscriptionActive) {
				fullVersionPreference.setVisible(false);
			}
			Preference subscriptions = findPreference("subscriptions");
			subscriptions.setOnPreferenceClickListener(this);
			// While a subscription is active, exactly one of these two entries shows:
			// subscriptions when SubscriptionHelper has no Subscription object,
			// subscription_settings when it has one. With no active subscription both are hidden.
			subscriptions.setVisible(isSubscriptionActive && subscription == null);

			Preference subscriptionSettings = findPreference("subscription_settings");
			subscriptionSettings.setOnPreferenceClickListener(this);
			subscriptionSettings.setVisible(isSubscriptionActive && subscription != null);

			findPreference("units").setOnPreferenceClickListener(this);
			// The summary is recomputed on each resume so a choice made in UnitsSettingsActivity
			// appears on return.
			String unitsId = UnitsSummary.get();
			findPreference("units").setSummary(unitsId);
			
			Preference notification = findPreference("notification");
			notification.setOnPreferenceClickListener(this);
			Preference alarmClockPreference =findPreference("alarm_clock");
			if (alarmClockPreference != null) {
				alarmClockPreference.setOnPreferenceClickListener(this);
			}
			findPreference("full_screen");
			
			// The animate photo-landscapes switch is shown only when the
			// photo_landscape_magic_parallax feature is enabled.
			if (!Host.geti().getFeatures().isEnabled("photo_landscape_magic_parallax")) {
				findPreference("animate_photo_landscapes").setVisible(false);
			}

			
			PreferenceCategory androidCategory = (PreferenceCategory) root.findPreference("android");
			
			Preference wallpaper = findPreference("wallpaper");
			if (wallpaper != null) {
				// Amazon builds hide the wallpaper entry; on other stores it is wired for clicks.
				if (StoreInfo.store == AppFlags.Distributor.AMAZON) {
					wallpaper.setVisible(false);
				}
				else {
					wallpaper.setOnPreferenceClickListener(this);
				}
			}

			Preference dream = findPreference("dream");
			// Daydream needs API level 18 or higher; on older devices the entry is hidden.
			boolean dreamAvailable = Build.VERSION.SDK_INT < 18 ? false : true;
			if (dreamAvailable) {
				dream.setOnPreferenceClickListener(this);
			}
			else {
				if (dream != null) {
					dream.setVisible(false);
				}
			}

			findPreference("advanced").setOnPreferenceClickListener(this);
			
			PreferenceCategory more = (PreferenceCategory) findPreference("more");
			
			if (debugPreference == null) {
				debugPreference = root.findPreference("debug");
			}
			Preference debug = debugPreference;
			debug.setOnPreferenceClickListener(this);
			// The debug entry stays in the hierarchy and is only hidden while debug mode is off.
			debug.setVisible(DebugSettings.isDebugOn());

			findPreference("about").setOnPreferenceClickListener(this);
			findPreference("widgets").setOnPreferenceClickListener(this);
			findPreference("weather").setOnPreferenceClickListener(this);
			
			// Stored values are reloaded on every resume, so anything saved while a sub-screen was
			// open is reflected here.
			loadPreferences();
		}
		
		/**
		 * Saving on every pause means values persist both when leaving the app and when a
		 * sub-screen is opened from here.
		 */
		@Override
		public void onPause() {
			super.onPause();
			savePreferences();
		}

		/**
		 * Every change is accepted; values are not read here but collected from the widgets in
		 * savePreferences.
		 */
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			return true;
		}
		
		private void loadPreferences() {
			// Switches that may be missing from the resource are null-checked; parallax_effect and
			// sound are expected to exist.
			SwitchPreferenceCompat target = (SwitchPreferenceCompat) findPreference("parallax_effect");
			target.setChecked(GeneralSettings.isParallaxEffect());
			
			target = (SwitchPreferenceCompat) findPreference("animate_photo_landscapes");
			if (target != null) {
				target.setChecked(GeneralSettings.isAnimatePhotoLandscapes());
			}
			
			target = (SwitchPreferenceCompat) findPreference("full_screen");
			if (target != null) {
				target.setChecked(GeneralSettings.isFullScreen());
			}

			SoundPreference sound = (SoundPreference) findPreference("sound");
			// Volume is stored as a fraction and shown as an integer percent; 0.755 becomes (int)
			// 75.5 = 75, truncated rather than rounded.
			sound.setValue((int)(SoundSettings.getVolume() * 100));
		}

		private void savePreferences() {
			SwitchPreferenceCompat target = (SwitchPreferenceCompat) findPreference("parallax_effect");
			GeneralSettings.setParallaxEffect(target.isChecked());

			target = (SwitchPreferenceCompat) findPreference("animate_photo_landscapes");
			if (target != null) {
				GeneralSettings.setAnimatePhotoLandscapes(target.isChecked());
			}

			target = (SwitchPreferenceCompat) findPreference("full_screen");
			if (target != null) {
				GeneralSettings.setFullScreen(target.isChecked());
			}

			SoundPreference sound = (SoundPreference) findPreference("sound");
			// This reverses loadPreferences: 75 becomes 0.75f. Dividing by a float keeps the
			// fraction, where integer division would give 0.
			SoundSettings.setVolume(sound.getValue() / (float)100);
			sound.save();

			// commit the changed settings
			ConfigStore.geti().apply();
		}
	}
}
