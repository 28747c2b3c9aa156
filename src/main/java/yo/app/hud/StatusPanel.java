package yo.app.hud;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.q.d_2;

import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.yogl.ui.weather.WeatherStatePanel;

/**
 * The weather state (loading, error, reload) while the weather loads or failed.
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
		view = new WeatherStatePanel(myMomentModel);
		myLocation.onChange.add(onChange);
		myLocation.weather.onNewTask.add(onChange);
		myMomentModel.onChange.add(onChange);
		update();
	}

	public boolean isShown() {
		d_2 task = myLocation.weather.getWeatherTask();
		return task != null && !task.isFinished() || myMomentModel.weather.getError() != null;
	}

	public void setShownX(int x) {
		myShownX = x;
		update();
	}

	public void setHiddenX(int x) {
		myHiddenX = x;
		update();
	}

	private void update() {
		boolean shown = isShown();
		view.setX(shown ? myShownX : myHiddenX);
		view.setVisible(shown);
	}

	@Override
	public void dispose() {
		myLocation.onChange.remove(onChange);
		myLocation.weather.onNewTask.remove(onChange);
		myMomentModel.onChange.remove(onChange);
		super.dispose();
	}
}
