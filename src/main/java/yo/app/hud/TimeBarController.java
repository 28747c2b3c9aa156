/*
 * Builds one TimeBar on demand and keeps it in step with the app: stage ambient light, the
 * day-count limit from app settings, the tomorrow/hours debug settings, and a two-way link between
 * the app moment model and the bar's own moment. ensureTimeBar creates the bar and registers every
 * listener, and dispose removes them. An app moment change is copied into the bar by
 * momentListener. A change the user makes on the bar goes through hudMomentListener, which stops
 * playback and pushes the moment to the time control. The private update methods dereference
 * timeBar, so they assume ensureTimeBar has already run.
 */
package yo.app.hud;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.ObjectEvent;
import rs.lib.time.Moment;

import yo.app.AppController;
import yo.app.context.AppContext;
import yo.app.view.StageView;
import yo.host.Host;
import yo.host.options.AppSettings;
import yo.host.debugsettings.ConfigStore;
import yo.host.debugsettings.DebugSettings;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.ui.timeBar.TimeBar;
import rs.lib.Logger;

public class TimeBarController {
	private TimeBar timeBar;
	private AppController app;
	private EventListener limitedDayCountListener = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// The update is posted to app.glThread rather than run inside the settings event
			// callback.
			app.glThread.post(new Runnable() { public void run() {
				updateLimitedDayCount();
			}});
		}
	};
	private EventListener tomorrowVisibleListener = new EventListener() {
		@Override
		public void onEvent(Event e) {
			updateTomorrowAndHours();
		}
	};
	private EventListener lightListener = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// The event data is cast to YoStageModelDelta, and only a full change or a light
			// change refreshes the bar's light.
			YoStageModelDelta delta = (YoStageModelDelta)((ObjectEvent)e).data;
			if (delta.all || delta.light) {
				updateLight();
			}
		};
	};
	
	private EventListener momentListener = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// hudMomentListener is detached while the bar's moment is overwritten, so copying the
			// app moment is not taken as a user edit that would stop playback and set the same
			// moment back on the time control.
			timeBar.getMoment().onChange.remove(hudMomentListener);
			AppContext appContext = app.getContext();
			timeBar.getMoment().assign(appContext.getMomentModel().moment);
			timeBar.getMoment().onChange.add(hudMomentListener);
		}
	};
	
	private EventListener hudMomentListener = new EventListener() {
		@Override
		public void onEvent(Event event) {
			AppController control = app;
			// A user change on the bar stops playback before the new moment is applied, so
			// playback does not immediately overwrite it.
			control.getView().stageHolder.getPlayController().stop();
			Moment momentOut = timeBar.getMoment();
			control.getTimeControl().setMoment(momentOut);
		}
	};
	
	public TimeBarController(AppController app) {
		this.app = app; 
	}
	
	private TimeBar createTimeBar() {
		AppContext appContext = app.getContext();
		StageView stageView = app.getView();

		timeBar = new TimeBar(appContext.getStageContext(), appContext.getMomentModel());
		YoStage stage = stageView.stageHolder.yoStage;
		stage.getStageModel().onChange.add(lightListener);

		// The bar's moment is seeded from the app moment before hudMomentListener is attached, so
		// this initial copy does not fire it.
		appContext.getMomentModel().moment.onChange.add(momentListener);
		timeBar.getMoment().assign(appContext.getMomentModel().moment);
		timeBar.getMoment().onChange.add(hudMomentListener);

		// Initial values are pulled once here, and the listeners registered alongside keep them
		// current afterwards.
		updateLight();
		updateLimitedDayCount();
		Host.geti().getModel().getAppSettings().onChange.add(limitedDayCountListener);
		updateTomorrowAndHours();
		
		ConfigStore.geti().onChange.add(tomorrowVisibleListener);
		
		return timeBar;
	}

	public void dispose() {
		// The settings listener is removed before the null check. The remaining listeners exist
		// only if createTimeBar ran, which is what a non-null timeBar shows.
		Host.geti().getModel().getAppSettings().onChange.remove(limitedDayCountListener);
		if (timeBar == null) return;
		timeBar.getMoment().onChange.remove(hudMomentListener);
		AppContext appContext = app.getContext();
		appContext.getMomentModel().moment.onChange.remove(momentListener);
		StageView viewContext = app.getView();
		YoStage stage = viewContext.stageHolder.yoStage;
		stage.getStageModel().onChange.remove(lightListener);
		ConfigStore.geti().onChange.remove(tomorrowVisibleListener);
	}
	
	private void updateTomorrowAndHours() {
		timeBar.setTomorrowVisible(DebugSettings.isTomorrowVisible());
		timeBar.setMinimalHoursToFillScreen(DebugSettings.getMinimalHoursToFillScreen());
	}
	
	private void updateLimitedDayCount() {
		AppSettings settings = Host.geti().getModel().getAppSettings();
		// A value of -1 means unlimited. For example, with the limit on and set to 3 the bar gets
		// 3, and with it off the bar gets -1.
		int value = settings.isDayCountLimited() ? settings.getDayCountLimit() : -1;
		timeBar.setLimitedDayCount(value);
	}
	
	private void updateLight() {
		StageView view = app.getView();
		if (view == null) Logger.error("TimeBarController.updateLight(), view is null");
		YoStage stage = view.stageHolder.yoStage;
		int light = stage.getStageModel().light.getAmbientLightColor();
		timeBar.setLight(light);
	}

	public TimeBar getTimeBar() {
		return timeBar;
	}

	public TimeBar ensureTimeBar() {
		// The bar is created once, and later calls return the same instance with no second set of
		// listeners.
		if (timeBar == null) timeBar = createTimeBar();
		return timeBar;
	}
	
}
