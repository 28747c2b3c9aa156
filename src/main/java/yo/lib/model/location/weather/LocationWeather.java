package yo.lib.model.location.weather;

import android.support.annotation.UiThread;

import rs.lib.h.b_2;
import rs.lib.h.c_2;
import rs.lib.h.d_2;
import rs.lib.h.e_2;
import rs.lib.q.a_2;
import rs.lib.q.g;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoDelta;

/**
 * Groups current and forecast weather for one location, merges their changes into one delta, and
 * collects their load tasks into one shared task.
 */
public class LocationWeather extends c_2{

	public Location location;
	public CurrentWeather current;
	public ForecastWeather forecast;
	public e_2 onChange;
	public e_2 onNewTask;

	private d_2 onCurrentTaskLaunch = new d_2() {

		public void onEvent(b_2 event) {
		
			rs.lib.q.c_2 ce = (rs.lib.q.c_2)event;
			handleWeatherLoadTaskLaunch(ce.a());
		}
	};

	private d_2 onCurrentChange = new d_2() {

		public void onEvent(b_2 e) {
			
			requestDelta().current = true;
			// Each sub-change is delivered at once through apply() rather than waiting for another
			// caller.
			apply();
			
		}
	};

	private d_2 onForecastTaskLaunch = new d_2() {
		
		public void onEvent(b_2 event) {
			
			rs.lib.q.c_2 ce = (rs.lib.q.c_2)event;
			handleWeatherLoadTaskLaunch(ce.a());
		}
	};
	
	private d_2 onForecastChange = new d_2() {

		public void onEvent(b_2 e) {
			
			requestDelta().forecast = true;
			apply();
			
		}
	};

	private d_2 onWeatherLoadFinish = new d_2() {

		public void onEvent(b_2 event) {

			if (location != null){
				// Cleared on the location's thread, the same thread where tasks are added.
				location.getThreadController().a(new Runnable() {
					
					public void run() {
						myWeatherTask = null;
					}
				});
			}
		}
	};
	
	private a_2 myWeatherTask = null;
	private LocationWeatherDelta myDelta = null;

	
	
	public LocationWeather(Location location) {

		this.location = location; 
		current = new CurrentWeather(location);
		current.onNewTask.a(onCurrentTaskLaunch);
		current.onChange.a(onCurrentChange);
		forecast = new ForecastWeather(location);
		forecast.onNewTask.a(onForecastTaskLaunch);
		forecast.onChange.a(onForecastChange);
		onChange = new e_2();
		onNewTask = new e_2();
	}
	
	public void dispose(){
		
		current.onNewTask.c(onCurrentTaskLaunch);
		current.onChange.c(onCurrentChange);
		current.dispose();
		current = null;
		forecast.onNewTask.c(onForecastTaskLaunch);
		forecast.onChange.c(onForecastChange);
		forecast.dispose();
		forecast = null;
		location = null;
	}
	
	public void onLocationSwitch() {
		
		current.onLocationChange();
		forecast.onLocationChange();
		
		requestDelta().all = true;
	} 
	
	public void onLocationInfoChange(LocationInfoDelta delta) {
		// Landscape-only changes do not affect weather, so nothing is reloaded.
		if (delta.landscape && !delta.all) return;
		
		current.onLocationChange();
		forecast.onLocationChange();

		requestDelta().all = true;
	}
	
	private void handleWeatherLoadTaskLaunch(final rs.lib.q.d_2 task){
		
		location.getThreadController().a(new Runnable() {
			
			public void run() {
				
				// The launch is posted, so the object may have been disposed by the time this
				// runs.
				if (location == null) return;
			
				g glTask = new g(task, "LocationWeather.handleWeatherLoadTaskLaunch(), glTask");
				
				if (myWeatherTask == null){
					myWeatherTask = new a_2();	
					myWeatherTask.setLabel("Location Weather load");
					myWeatherTask.setName(myWeatherTask.getLabel()); 
					myWeatherTask.onFinishSignal.b(onWeatherLoadFinish);
				}
				
				myWeatherTask.add(glTask, true, null);
				// A running task just takes the new child; onNewTask fires only when a new run
				// starts.
				if (myWeatherTask.isRunning()) return;
				
				myWeatherTask.start();
				// start() can finish synchronously and trigger the finish handler, which clears
				// the task.
				if (myWeatherTask == null) return;
				
				rs.lib.q.c_2 newTaskSignal = new rs.lib.q.c_2(myWeatherTask);
				
				onNewTask.a(newTaskSignal);
				
			}
		});
			
	}

	
	@UiThread
	public void reload(boolean forceUpdate){
		current.reload(forceUpdate);	
		forecast.reload(forceUpdate);
	}
	
	public LocationWeatherDelta requestDelta(){
		
		if (myDelta == null){
			myDelta = new LocationWeatherDelta();
		}
		
		return myDelta;
	}

	public void apply() {
		
		LocationWeatherDelta delta = myDelta;

		if (delta == null) {
			return;
		}
		
		rs.lib.h.a_2 e = new rs.lib.h.a_2("change", delta);
		// The delta is cleared before dispatch so listeners that request a delta get a fresh one
		// for the next change.
		myDelta = null;
		onChange.a(e);
		
	}


	public LocationWeatherDelta getDelta() {
		return myDelta;
	}

	public a_2 getWeatherTask() {
		
		return myWeatherTask;
	}	
	
}
