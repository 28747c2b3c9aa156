package yo.app.hud;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.yogl.ui.weather.WeatherStatePanel;

/**
 * The weather state (updating, error and reload, expired, update time); the panel itself decides when it shows.
 */
public class StatusPanel extends HudPanel {
	private BaseHudView myScreen;
	private Location myLocation;
	private MomentModel myMomentModel;
	private int myShownX;
	private int myHiddenX;

	private EventListener onChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			update();
			myScreen.invalidate();
		}
	};

	public StatusPanel(BaseHudView screen) {
		myScreen = screen;
		myLocation = screen.getApp().getModel().getLocation();
		myMomentModel = screen.getApp().getModel().getMomentModel();
		view = new WeatherStatePanel(myMomentModel) {
			@Override
			public void update() {
				// as in MomentModel.apply: a location without info has nothing to show (its own timer calls this too)
				if (myLocation.getInfo() == null) return;
				super.update();
				// its size follows the label, and the screen places it by its size
				myScreen.invalidate();
			}
		};
		myLocation.onChange.add(onChange);
		// New weather tasks also trigger an update, besides location and moment changes.
		myLocation.weather.onNewTask.add(onChange);
		myMomentModel.onChange.add(onChange);
		// Runs after all listeners are added; both x values are still 0 here.
		update();
	}

	/**
	 * While the panel shows itself; before it joins the stage it can't tell yet, so it is placed then.
	 */
	public boolean isShown() {
		return view.stage == null || view.isVisible();
	}

	public void setShownX(int x) {
		myShownX = x;
		// Each setter re-places the view at once.
		update();
	}

	public void setHiddenX(int x) {
		myHiddenX = x;
		update();
	}

	private void update() {
		// When hidden, the view moves to the hidden x rather than staying in place.
		view.setX(isShown() ? myShownX : myHiddenX);
	}

	@Override
	public void dispose() {
		// Removes the listener from all three sources it was added to.
		myLocation.onChange.remove(onChange);
		myLocation.weather.onNewTask.remove(onChange);
		myMomentModel.onChange.remove(onChange);
		super.dispose();
	}
}
