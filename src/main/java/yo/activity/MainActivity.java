package yo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Date;

import rs.lib.RsDevice;
import rs.lib.locale.RsLocale;

import yo.activity.subscription.SubscriptionHelper;
import yo.host.Host;
import yo.host.debugsettings.GeneralSettings;

/**
 * The launcher activity: the main screen with the landscape and the weather HUD.
 */
public class MainActivity extends Activity {
	private ActivityHost myHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RsDevice.init(this); // the activity is made anew on rotation: the screen width (5 swipe hours) follows it
		myHost = new ActivityHost(this);
		myHost.create();
	}

	@Override
	protected void onDestroy() {
		// The app is disposed while the activity is still valid, before super tears it down.
		myHost.dispose();
		super.onDestroy();
	}

	/**
	 * Keys go to the stage first (D-pad navigation of the HUD).
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// A key the stage handles does not reach the activity's default handling.
		if (myHost.getApp().getView().stage.dispatchKeyEvent(e)) return true;
		return super.dispatchKeyEvent(e);
	}

	/**
	 * The menu key opens the main menu, which the HUD has no button for in every layout.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent e) {
		// Other keys keep the default handling; the menu key is consumed on release.
		if (keyCode != KeyEvent.KEYCODE_MENU) return super.onKeyUp(keyCode, e);
		myHost.getMainMenu().show();
		return true;
	}

	/**
	 * With exit confirmation on, Back asks before the app closes.
	 */
	@Override
	public void onBackPressed() {
		// Back closes at once when the settings do not offer the confirmation or it is turned off.
		if (!Host.geti().getModel().getAppSettings().isExitConfirmationAvailable() || !GeneralSettings.isExitConfirmationEnabled()) {
			super.onBackPressed();
			return;
		}
		new AlertDialog.Builder(this).setMessage(RsLocale.get("Exit?"))
				.setPositiveButton(RsLocale.get("Yes"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes closes the activity; No only dismisses the dialog.
						finish();
					}
				})
				.setNegativeButton(RsLocale.get("No"), null)
				.show();
	}

	/**
	 * Settings closes with 1 to ask for the subscription screen, and with 5 to ask for a report.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of other requests, such as the landscape organizer's, are ignored here.
		if (requestCode != MainMenu.REQUEST_SETTINGS) return;
		if (resultCode == 1) startActivity(SubscriptionHelper.createIntent(this));
		else if (resultCode == 5) sendReport();
	}

	/**
	 * A plain-text report of what the app knows: its version, the device, the location and the time.
	 */
	private void sendReport() {
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The report is still sent, with "?" as the version.
			version = "?";
		}
		String text = "App version: " + version
				+ "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
				+ "\nLocation: " + myHost.getAppModel().getLocation().getResolvedId()
				+ "\nTime: " + new Date();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, RsLocale.get("Report"));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser lets the user pick the sending app each time.
		startActivity(Intent.createChooser(intent, RsLocale.get("Send report")));
	}

	public ActivityHost getHost() {
		return myHost;
	}
}
