/*
 * Builds a three-item dialog on the host activity and routes the chosen index to Settings, the
 * landscape organizer or the share controller. Settings and Landscapes start for a result under
 * the request codes below, which MainActivity.onActivityResult matches to act on what Settings
 * returns.
 */
package yo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import rs.lib.locale.RsLocale;

import yo.host.ui.landscape.LandscapeOrganizerActivity;
import yo.host.ui.options.SettingsActivity;
import yo.lib.model.location.Location;

/**
 * The main menu of the app: Settings, Landscapes and Share.
 */
public class MainMenu {
	/**
	 * Request codes let onActivityResult tell the returning screens apart, so they must differ.
	 */
	public static final int REQUEST_SETTINGS = 10;
	public static final int REQUEST_LANDSCAPE = 12;
	private ActivityHost myHost;
	private AlertDialog myDialog;

	public MainMenu(ActivityHost host) {
		myHost = host;
	}

	public void show() {
		// This order fixes the indices select checks: 0 Settings, 1 Landscapes, 2 Share.
		String[] items = { RsLocale.get("Settings"), RsLocale.get("Landscapes"), RsLocale.get("Share") };
		AlertDialog.Builder b = new AlertDialog.Builder(myHost.getActivity());
		b.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				select(item);
			}
		});
		// A new dialog is built on every show; getDialog returns the latest.
		myDialog = b.create();
		myDialog.show();
	}

	public AlertDialog getDialog() {
		return myDialog;
	}

	private void select(int item) {
		Activity activity = myHost.getActivity();
		if (item == 0) {
			activity.startActivityForResult(new Intent(activity, SettingsActivity.class), REQUEST_SETTINGS);
		} else if (item == 1) {
			Location location = myHost.getAppModel().getLocation();
			Intent intent = new Intent(activity, LandscapeOrganizerActivity.class);
			// The organizer gets the resolved location id and the id of the landscape now on the
			// stage.
			intent.putExtra("locationId", location.getResolvedId());
			intent.putExtra("landscapeId", myHost.getApp().getView().stageHolder.yoStage.getLandscape().info.getId());
			activity.startActivityForResult(intent, REQUEST_LANDSCAPE);
		} else if (item == 2) {
			myHost.getShareController().share();
		}
	}
}
