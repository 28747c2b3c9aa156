package yo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import yo.activity.page.PageController;
import yo.app.AppEvent;
import yo.app.hud.BaseHudView;
import yo.app.model.AppModel;

/**
 * The activity side of the app: it owns the app controller, the main menu, the pages and the
 * event notices of the main activity.
 */
public class ActivityHost {
	private MainActivity myActivity;
	private ActivityAdController myApp;
	private PageController myPageController;
	private MainMenu myMainMenu;
	private ShareController myShareController;
	private ArrayList<AppEvent> myEvents = new ArrayList<AppEvent>();

	public ActivityHost(MainActivity activity) {
		myActivity = activity;
		// The page controller and the menu exist before the app, which create() makes.
		myPageController = new PageController(this);
		myMainMenu = new MainMenu(this);
	}

	public void create() {
		myApp = new ActivityAdController(this);
		// The app's GL view becomes the whole content of the activity.
		myActivity.setContentView(myApp.getView().glView);
		myApp.start();
	}

	public void dispose() {
		myApp.dispose();
		// With myApp null, updateMessage no longer touches the HUD.
		myApp = null;
	}

	public Activity getActivity() {
		return myActivity;
	}

	public MainActivity getMainActivity() {
		return myActivity;
	}

	public Context getContext() {
		return myActivity;
	}

	public ActivityAdController getApp() {
		return myApp;
	}

	public AppModel getAppModel() {
		// Valid only between create() and dispose().
		return myApp.getModel();
	}

	public PageController getPageController() {
		return myPageController;
	}

	public MainMenu getMainMenu() {
		return myMainMenu;
	}

	public ShareController getShareController() {
		// Made on first use; until then beforeShare has nothing to hide.
		if (myShareController == null) myShareController = new ShareController(this);
		return myShareController;
	}

	public void showEvent(AppEvent e) {
		// Events stack: the last added shows, and hiding it shows the one before.
		myEvents.add(e);
		updateMessage();
	}

	public void hideEvent(AppEvent e) {
		// Removes the first equal event; an event not shown changes nothing but the refresh.
		myEvents.remove(e);
		updateMessage();
	}

	/**
	 * Hides all events but the last keepCount; 0 hides all.
	 */
	public void hideEvents(int keepCount) {
		while (myEvents.size() > keepCount) myEvents.remove(0);
		// Oldest go first; a keepCount at or above the count removes nothing.
		updateMessage();
	}

	/**
	 * The HUD message line shows the latest event.
	 */
	private void updateMessage() {
		BaseHudView screen = myApp == null ? null : myApp.getHudView();
		// Before the HUD exists, events are only stored; the line is not updated from them later
		// here.
		if (screen == null) return;
		if (myEvents.isEmpty()) screen.getMessagePanel().hide();
		else screen.getMessagePanel().show(myEvents.get(myEvents.size() - 1));
	}

	public ArrayList<AppEvent> getEvents() {
		return myEvents;
	}

	/**
	 * The share chooser is about to cover the activity.
	 */
	public void beforeShare() {
		if (myShareController != null) myShareController.hideDialog();
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		myActivity.startActivityForResult(intent, requestCode);
	}
}
