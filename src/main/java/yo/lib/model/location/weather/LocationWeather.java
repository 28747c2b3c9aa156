/*
 * Holds a location's current and forecast weather, merges their change events into one batched
 * change, and groups their load tasks into one composite task. A change in either part sets a flag
 * in a pending delta, and apply dispatches onChange with that delta and clears it. Each launched
 * load task is wrapped and added on the location's thread to a shared composite task. That task is
 * started and announced through onNewTask only when it is not already running, and its reference
 * is dropped when it finishes, so the next launch creates a new one.
 */
package yo.lib.model.location.weather;

import android.support.annotation.UiThread;

import rs.lib.event.Event;
import rs.lib.event.EventDispatcher;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.task.CompositeTask;
import rs.lib.task.TaskWrapper;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoDelta;
import rs.lib.task.Task;
import rs.lib.task.TaskLaunchEvent;
import rs.lib.event.ObjectEvent;

public class LocationWeather extends EventDispatcher{

	public Location location;
	public CurrentWeather current;
	public ForecastWeather forecast;
	public Signal onChange;
	public Signal onNewTask;

	private EventListener onCurrentTaskLaunch = new EventListener() {

		public void onEvent(Event event) {
		
			TaskLaunchEvent ce = (TaskLaunchEvent)event;
			handleWeatherLoadTaskLaunch(ce.getTask());
		}
	};

	/**
	 * Flushes at once through apply, so the delta also carries any flags set earlier without an
	 * apply, such as by onLocationSwitch.
	 */
	private EventListener onCurrentChange = new EventListener() {

		public void onEvent(Event e) {
			
			requestDelta().current = true;
			apply();
			
		}
	};

	private EventListener onForecastTaskLaunch = new EventListener() {
		
		public void onEvent(Event event) {
			
			TaskLaunchEvent ce = (TaskLaunchEvent)event;
			handleWeatherLoadTaskLaunch(ce.getTask());
		}
	};
	
	private EventListener onForecastChange = new EventListener() {

		public void onEvent(Event e) {
			
			requestDelta().forecast = true;
			apply();
			
		}
	};

	/**
	 * The reference is cleared on the location's thread, the same thread where
	 * handleWeatherLoadTaskLaunch reads and creates it.
	 */
	private EventListener onWeatherLoadFinish = new EventListener() {

		public void onEvent(Event event) {

			if (location != null){
				location.getThreadController().invoke(new Runnable() {
					
					public void run() {
						myWeatherTask = null;
					}
				});
			}
		}
	};
	
	private CompositeTask myWeatherTask = null;
	private LocationWeatherDelta myDelta = null;

	
	
	public LocationWeather(Location location) {

		this.location = location; 
		current = new CurrentWeather(location);
		current.onNewTask.add(onCurrentTaskLaunch);
		current.onChange.add(onCurrentChange);
		forecast = new ForecastWeather(location);
		forecast.onNewTask.add(onForecastTaskLaunch);
		forecast.onChange.add(onForecastChange);
		onChange = new Signal();
		onNewTask = new Signal();
	}
	
	/**
	 * Listeners are removed before the parts are disposed; the null location makes launch
	 * runnables posted later exit early.
	 */
	public void dispose(){
		
		current.onNewTask.remove(onCurrentTaskLaunch);
		current.onChange.remove(onCurrentChange);
		current.dispose();
		current = null;
		forecast.onNewTask.remove(onForecastTaskLaunch);
		forecast.onChange.remove(onForecastChange);
		forecast.dispose();
		forecast = null;
		location = null;
	}
	
	/**
	 * Sets the all flag without calling apply, so it is dispatched with the next apply.
	 */
	public void onLocationSwitch() {
		
		current.onLocationChange();
		forecast.onLocationChange();
		
		requestDelta().all = true;
	} 
	
	public void onLocationInfoChange(LocationInfoDelta delta) {
		// A landscape-only change does not touch weather, so it is ignored unless the delta marks
		// everything changed.
		if (delta.landscape && !delta.all) return;
		
		current.onLocationChange();
		forecast.onLocationChange();

		requestDelta().all = true;
	}
	
	private void handleWeatherLoadTaskLaunch(final Task task){
		
		location.getThreadController().invoke(new Runnable() {
			
			public void run() {
				
				if (location == null) return;
			
				TaskWrapper glTask = new TaskWrapper(task, "LocationWeather.handleWeatherLoadTaskLaunch(), glTask");
				
				if (myWeatherTask == null){
					myWeatherTask = new CompositeTask();	
					myWeatherTask.setLabel("Location Weather load");
					myWeatherTask.setName(myWeatherTask.getLabel()); 
					myWeatherTask.onFinishSignal.addOnce(onWeatherLoadFinish);
				}
				
				// A running composite simply takes in the new task; otherwise the composite is
				// started and announced.
				myWeatherTask.add(glTask, true, null);
				if (myWeatherTask.isRunning()) return;
				
				myWeatherTask.start();
				// If start finishes the task and clears the reference, there is nothing to
				// announce.
				if (myWeatherTask == null) return;
				
				TaskLaunchEvent newTaskSignal = new TaskLaunchEvent(myWeatherTask);
				
				onNewTask.dispatch(newTaskSignal);
				
			}
		});
			
	}

	
	@UiThread
	public void reload(boolean forceUpdate){
		current.reload(forceUpdate);	
		forecast.reload(forceUpdate);
	}
	
	/**
	 * Creates the pending delta on demand; getDelta returns null while nothing is pending.
	 */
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
		
		ObjectEvent e = new ObjectEvent("change", delta);
		// The delta is cleared before dispatch, so listeners that request a delta while handling
		// it get a new one rather than the one being delivered.
		myDelta = null;
		onChange.dispatch(e);
		
	}


	public LocationWeatherDelta getDelta() {
		return myDelta;
	}

	public CompositeTask getWeatherTask() {
		
		return myWeatherTask;
	}	
	
}
