/*
 * Debug overlay for the app stage: a small row of buttons, plus a promo mode that pins the clock,
 * season and weather to fixed values. start subscribes to ConfigStore changes, and each change is
 * reposted to the GL thread. There updateDebugPanel first applies or reverts the promo time, then
 * creates, shows or hides the panel as the debug settings say. Button handlers that build Android
 * UI are reposted to the main thread instead. The promo weather JSON is loaded from assets once
 * and cached in fields for later enables, and stop must be called to unsubscribe.
 */
package yo.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.RsSystem;
import rs.lib.Logger;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.json.JsonLoader;
import rs.lib.time.TimeUtil;
import rs.lib.animation.Tween;
import rs.lib.util.RsUtil;
import rs.lib.ui.controls.Button;
import rs.lib.ui.controls.LayoutContainer;
import rs.lib.ui.controls.layout.BoxLayout;

import yo.activity.ActivityHost;
import yo.activity.page.DebugPage;
import yo.activity.page.PageController;
import yo.app.AppController;
import yo.app.R;
import yo.app.display.stage.AppStage;
import yo.app.model.AppModel;
import yo.host.debugsettings.ConfigStore;
import yo.host.debugsettings.DebugSettings;
import yo.host.ui.SimpleListAdapter;
import yo.lib.debug.DebugWeatherUtil;
import yo.lib.model.location.Location;
import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentWeatherController;
import yo.lib.model.weather.model.part.Precipitation;

public class DebugWeatherPanel {
	private AppController app;
	private Tween panelTween;
	private LayoutContainer debugPanel;
	private String sampleLocationName;
	/**
	 * Promo forecast JSON, loaded lazily on the first enable and reused afterwards, so its
	 * start-time adjustment happens only once.
	 */
	private JSONObject forecastWeatherJson;
	/**
	 * Promo current-weather JSON, cached like the forecast; its start time is shifted to the clock
	 * at first load only.
	 */
	private JSONObject currentWeatherJson;
	/**
	 * Whether the promo debug time and weather are currently applied.
	 */
	private boolean timeOverrideEnabled = false;
	/**
	 * Settings changes may arrive on any thread; updateDebugPanel touches the stage, so it is
	 * posted to the GL thread.
	 */
	private EventListener hostChangeListener = new EventListener() {
		@Override
		public void onEvent(Event event) {
			app.glThread.post(new Runnable() {
				@Override
				public void run() {
					updateDebugPanel();
				}
			});
		}
	};
	private EventListener stageChangeListener = new EventListener() {
		@Override
		public void onEvent(Event event) {
			if (app.getView() == null) return;
			app.getView().stageHolder.update();
		}
	};
	/**
	 * The weather picker builds an Android dialog, which must happen on the main thread, not on
	 * the thread that fired the button.
	 */
	private EventListener showListListener = new EventListener() {

		@Override
		public void onEvent(Event event) {
			RsSystem.geti().mainThread.post(new Runnable() {

				@Override
				public void run() {
					showWeatherPicker();
				}
			});
		}
	};
	private EventListener landscapeListener = new EventListener() {

		@Override
		public void onEvent(Event event) {
			app.getView().stage.landscapeView.getLandscape();
		}
	};
	/**
	 * Opening a page goes through the activity's page controller, so it is also posted to the main
	 * thread.
	 */
	private EventListener activityListener = new EventListener() {

		@Override
		public void onEvent(Event event) {
			app.getView().stage.landscapeView.getLandscape();
		
			RsSystem.geti().mainThread.post(new Runnable() {

				@Override
				public void run() {
					PageController control = ((ActivityHost)app.getActivityHost()).getPageController();
					control.open(new DebugPage(control));
				}
			});
		}
	};
	private EventListener specialEventQListener = new EventListener() {

		@Override
		public void onEvent(Event event) {
			app.getView().stage.landscapeView.getLandscape().specialEvent("q");
		}
	};
	private EventListener specialEventWListener = new EventListener() {

		@Override
		public void onEvent(Event event) {
			app.getView().stage.landscapeView.getLandscape().specialEvent("w");
		}
	};
	private EventListener specialEventEListener = new EventListener() {

		@Override
		public void onEvent(Event event) {
			app.getView().stage.landscapeView.getLandscape().specialEvent("e");
		}
	};
	private EventListener specialEventRListener = new EventListener() {

		@Override
		public void onEvent(Event event) {
			app.getView().stage.landscapeView.getLandscape().specialEvent("r");
		}
	};
	
	public DebugWeatherPanel(AppController app) {
		this.app = app;
		this.sampleLocationName  = "seagull1";
	}

	/**
	 * Registers first, then updates at once so the panel and promo time match the current settings
	 * without waiting for a change event.
	 */
	public void start() {
		ConfigStore.geti().onChange.add(hostChangeListener);
		updateDebugPanel();
	}

	/**
	 * Unsubscribes and disposes the tween; the panel itself stays in the overlay.
	 */
	public void stop() {
		ConfigStore.geti().onChange.remove(hostChangeListener);
		if (panelTween != null) {
			panelTween.dispose();
			panelTween = null;
		}
	}
	
	/**
	 * Applies the debug time and shows or hides the debug panel according to the debug settings.
	 */
	private void updateDebugPanel() {
		AppStage stage = app.getView().stage;
		
		// The virtual reality setting is what switches the promo time and weather on;
		// applyDebugTime returns early when it is unchanged.
		boolean skipAnimation = DebugSettings.isVirtualRealityEnabled();
		applyDebugTime(skipAnimation);
		
		boolean show = DebugSettings.isDebugPanel();
		
		if (show) {
			// The panel and its tween are created and added to the overlay only once; later calls
			// just toggle visibility.
			if (debugPanel == null) {
				debugPanel = createDebugPanel();
				panelTween = new Tween(app.getRootContainer());
				stage.getOverlay().addChild(debugPanel);
			}
			debugPanel.setVisible(true);
		}
		else {
			// Nothing to hide if the panel was never created.
			if (debugPanel == null) return;
			debugPanel.setVisible(false);
			stage.invalidate();
		}
	}
	
	private LayoutContainer createDebugPanel() {
		float density = app.getView().getRenderer().getStage().getTheme().density;
		BoxLayout options = new BoxLayout();
		// The gap is scaled by screen density, e.g. 5 * 2.0 = 10 pixels on a density-2 screen.
		options.setGap(5 * density);
		
		LayoutContainer debugPanel = new LayoutContainer(options);
		debugPanel.name = "Debug Panel";

		// The first button ("pr") opens the weather picker; "a" and "b" follow with their own
		// listeners; all share the default skin and are stacked by the box layout.
		Button button = new Button();
		button.init();
		button.getLabel().setText("pr");
		button.setSkin(Button.DEFAULT_SKIN);
		button.onAction.add(showListListener);
		debugPanel.addChild(button);

		button = new Button();
		button.init();
		button.getLabel().setText("a");
		button.setSkin(Button.DEFAULT_SKIN);
		button.onAction.add(landscapeListener);
		debugPanel.addChild(button);

		button = new Button();
		button.init();
		button.getLabel().setText("b");
		button.setSkin(Button.DEFAULT_SKIN);
		button.onAction.add(activityListener);
		debugPanel.addChild(button);

		return debugPanel;
	}

	public void showWeatherPicker() {
		Context context = app.getContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.simple_list_layout, null);
		// The dialog content is a plain list; each item's value drives the debug precipitation
		// below.
		final ListView listView = (ListView) dialogView.findViewById(R.id.list);
		
		SimpleListAdapter.Item[] list = new SimpleListAdapter.Item[] {
			new SimpleListAdapter.Item("default", "default"),
			new SimpleListAdapter.Item("light", "light"),
			new SimpleListAdapter.Item("regular", "regular"),
			new SimpleListAdapter.Item("heavy", "heavy"),
		};
		
		SimpleListAdapter adapter = new SimpleListAdapter(context, R.layout.dummy_list_item, R.id.dummy_list_item, list);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long todo) {
				SimpleListAdapter.Item item = (SimpleListAdapter.Item)listView.getAdapter().getItem(position);
				String value = item.value;
				
				MomentWeatherController controller = app.getModel().getMomentModel().weatherController;
				Precipitation weather = controller.getDebugWeather().sky.precipitation;
				
				// "default" hands precipitation back to real data by marking the debug value as
				// not provided; other choices clear that error and set an intensity.
				boolean isAuto = RsUtil.equal(value, "default");
				
				weather.error = isAuto ? "notProvided" : null;
				
				if (!isAuto) {
					String mode = weather.mode;
					// A mode is needed for an intensity to mean anything; snow is used only when
					// no mode has been set, so an existing mode is kept.
					if (mode == null) {
						weather.mode = "snow";
					}
					weather.intensity = value;
				}
				
				// The controller is invalidated before apply so the moment model picks up the
				// edited debug precipitation.
				controller.invalidate(); app.getModel().getMomentModel().apply();
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogView);
		
		builder.create().show();
	}
	
	/**
	 * Turning the override off restores live time, season and weather; turning it on pins a fixed
	 * local time, summer, and the promo weather assets.
	 */
	private void applyDebugTime(boolean skipTransition) {
		if (this.timeOverrideEnabled == skipTransition) return;
		this.timeOverrideEnabled = skipTransition;

		AppModel momentModelHolder = app.getModel();
		Location location = momentModelHolder.getLocation();
		MomentModel momentModel = momentModelHolder.getMomentModel();
		float timeZone = momentModel.moment.getTimeZone();
		
		if (!skipTransition) {
			// A debug GMT of 0 hands time back to the real clock before going live again.
			TimeUtil.setDebugGmt(0);
			momentModel.moment.goLive();
	        momentModel.moment.invalidate();
	        momentModel.day.setDebugSeasonId(null);
	        location.weather.current.setDebugJson(null);
	        location.weather.forecast.setDebugJson(null);

	        momentModel.invalidateAll();
			momentModel.apply();
			return;
		}
		
		long time = TimeUtil.makeTime(2014, 4, 15, 7, 20, 0);
		// Only whole hours of the zone are removed, since the cast truncates: a zone of 3.5 gives
		// 3 * 3600 * 1000 = 10,800,000 ms, so the fixed time is read as local time in whole-hour
		// zones.
		long timeOffset = ((int) timeZone) * 3600 * 1000;
		time -= timeOffset;
		
		TimeUtil.setDebugGmt(time);
        Logger.log("TimeUtil.debugGmt=" + time + ", timeZone=" + timeZone);
        
        momentModel.day.setDebugSeasonId(SeasonMap.SEASON_SUMMER);

        momentModel.moment.invalidate();
        momentModel.moment.goLive();
        
        // Taken after goLive so the current-weather JSON is aligned to the newly pinned clock.
        long now = TimeUtil.getCurrentTime();
        if (currentWeatherJson == null) {
			try {
				currentWeatherJson = JsonLoader.loadAsset("weather/currentForPromo.js");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// If the asset fails to load, the method returns before the weather JSON is set and
			// before the model is applied.
			if (currentWeatherJson == null) return;
			
			DebugWeatherUtil.adjustCurrentDomStartTime(currentWeatherJson, now);
        }
        location.weather.current.setDebugJson(currentWeatherJson);
        
        if (forecastWeatherJson == null) {
			try {
				forecastWeatherJson = JsonLoader.loadAsset("weather/forecastForPromo.js");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (forecastWeatherJson == null) return;
			
			// The forecast is shifted by the location's time zone rather than by the current time.
			DebugWeatherUtil.adjustForecastDomStartTime(forecastWeatherJson, timeZone);
        }
        location.weather.forecast.setDebugJson(forecastWeatherJson);
        
        // Everything is invalidated and applied once at the end, so time, season and both weather
        // sources change together.
        momentModel.invalidateAll();
		momentModel.apply();
	}
	
	public LayoutContainer getDebugPanel () {
		return debugPanel;
	}
}
