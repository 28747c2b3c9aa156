/*
 * Keeps the library forecast panel's own moment in step with the app moment in both directions. A
 * change of the app moment is copied into the panel's moment while the panel's listener is
 * detached. A change of the panel's moment is treated as a user pick: it stops playback and is
 * passed to TimeControl, which assigns it to the app moment. App settings changes re-apply the day
 * count limit, and dispose detaches all three listeners.
 */
package yo.app.hud;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.app.AppController;
import yo.host.Host;
import yo.host.options.AppSettings;
import yo.lib.model.location.moment.MomentModel;

/**
 * The HUD forecast panel: the library's day tiles for the app location, its selection following
 * the app moment. A tapped day becomes the app moment.
 */
public class ForecastPanel extends HudPanel {
	private AppController myApp;
	private MomentModel myMomentModel;
	private yo.lib.yogl.ui.forecastPanel.ForecastPanel myPanel;

	private EventListener onAppMomentChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// detached while copying, so the copy does not come back as a user pick
			myPanel.getMoment().onChange.remove(onPanelMomentChange);
			myPanel.getMoment().assign(myMomentModel.moment);
			myPanel.getMoment().onChange.add(onPanelMomentChange);
		}
	};

	private EventListener onPanelMomentChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			myApp.getView().stageHolder.getPlayController().stop();
			// The assign fires the app moment's onChange, which runs onAppMomentChange and copies
			// the same moment back into the panel; that copy is detached, so it cannot loop back
			// here.
			myApp.getTimeControl().setMoment(myPanel.getMoment());
		}
	};

	private EventListener onSettingsChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			updateLimitedDayCount();
		}
	};

	public ForecastPanel(AppController app) {
		myApp = app;
		myMomentModel = app.getModel().getMomentModel();
		myPanel = new yo.lib.yogl.ui.forecastPanel.ForecastPanel(app.getModel().getLocation());
		view = myPanel;
		// The first copy is made before either listener is attached, so it is neither echoed nor
		// taken for a pick.
		myPanel.getMoment().assign(myMomentModel.moment);
		myMomentModel.moment.onChange.add(onAppMomentChange);
		myPanel.getMoment().onChange.add(onPanelMomentChange);
		Host.geti().getModel().getAppSettings().onChange.add(onSettingsChange);
		updateLimitedDayCount();
	}

	private void updateLimitedDayCount() {
		AppSettings settings = Host.geti().getModel().getAppSettings();
		// -1 is passed when the settings don't limit the day count; e.g. a limit that is on with a
		// value of 3 passes 3.
		myPanel.setLimitedDayCount(settings.isDayCountLimited() ? settings.getDayCountLimit() : -1);
	}

	public yo.lib.yogl.ui.forecastPanel.ForecastPanel getBarView() {
		return myPanel;
	}

	@Override
	public void dispose() {
		// The app moment and the host settings can outlive this panel, so without these removals
		// they would keep calling into a disposed panel.
		myMomentModel.moment.onChange.remove(onAppMomentChange);
		myPanel.getMoment().onChange.remove(onPanelMomentChange);
		Host.geti().getModel().getAppSettings().onChange.remove(onSettingsChange);
		super.dispose();
	}
}
