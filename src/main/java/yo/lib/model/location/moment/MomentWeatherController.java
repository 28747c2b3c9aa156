/*
 * Computes the weather shown for a moment model's time. It picks the location's current weather, a
 * forecast point, a blend of the two, or an empty result, and then overlays any debug weather
 * values. Listeners that setEnabled registers on the location, its weather and the moment call
 * invalidate, which clears the valid flag and sets the weather flag in the host's delta. apply
 * recomputes only while invalid. setEnabled must run after location.weather exists, and dispose
 * removes the listeners and drops both weather references.
 */
package yo.lib.model.location.moment;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.RsError;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;

import yo.lib.model.location.weather.CurrentWeather;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Clouds;
import yo.lib.model.weather.model.part.Wind;
import rs.lib.Logger;

public class MomentWeatherController {
	private MomentModel myHost;
	private MomentWeather myWeather;
	private MomentWeather myDebugWeather;
	/**
	 * A location change only marks the result stale; the weather is recomputed later, by apply.
	 */
	private EventListener onLocationChange = new EventListener(){
		public void onEvent(Event e) {
			invalidate();
		}
	};
	/**
	 * Flags the moment part of the host delta here, while invalidate adds the weather flag, so one
	 * moment change marks both.
	 */
	private EventListener onMomentChange = new EventListener(){
		public void onEvent(Event event) {
			myHost.requestDelta().moment = true;
			invalidate();
		}		
	};

	private EventListener onLocationWeatherTaskLaunch = new EventListener(){
		public void onEvent(Event e) {

		}};
	
	/**
	 * Fires on edits to the object set by setDebugWeather or lazily created by getDebugWeather.
	 */
	private EventListener onDebugWeatherChange = new EventListener(){
				
		public void onEvent(Event event) {
				
			invalidate();	
			
		}
	};
	
	public MomentWeatherController(MomentModel momentModel, MomentWeather momentWeather) {
		myHost = momentModel;
		myWeather = momentWeather;
	}
	
	/**
	 * setEnabled(false) returns at once if already disabled; otherwise it throws when the
	 * location's weather is already null.
	 */
	public void dispose() {
		setEnabled(false);
		myWeather = null;
		if (myDebugWeather != null){
			myDebugWeather.onChange.remove(onDebugWeatherChange);
			myDebugWeather = null;
		}
	}
	
	/**
	 * Cleared by invalidate and set by apply after update, so repeated apply calls with no change
	 * in between do no work.
	 */
	private boolean myIsValid = false;
	private boolean myIsEnabled = false;
	/**
	 * -1 turns the limit off; any other value marks the weather limited when the moment's local
	 * time is at least that many days from local now.
	 */
	private int myLimitedDaysCount = -1;
	
	/**
	 * The flag is stored before the null check, so the exception leaves the new state recorded
	 * with no listener added or removed.
	 */
	public void setEnabled (boolean isEnabled){
		if (myIsEnabled == isEnabled){
			return;
		}
		myIsEnabled = isEnabled;
		if (myHost.location.weather == null) {
			throw new RuntimeException("myHost.location.weather is null");
		}
		
		if (!isEnabled){
			myHost.location.onChange.remove(onLocationChange);
			myHost.location.weather.onNewTask.remove(onLocationWeatherTaskLaunch);
			myHost.moment.onChange.remove(onMomentChange);
			return;
		}
		myHost.location.onChange.add(onLocationChange);
		myHost.location.weather.onNewTask.add(onLocationWeatherTaskLaunch);
		myHost.moment.onChange.add(onMomentChange);
		// Enabling invalidates because data may have changed while no listeners were attached.
		invalidate();
	}

	
	/**
	 * A null delta is only logged; the valid flag is still cleared, so the next apply recomputes.
	 */
	public void invalidate() {
		myIsValid = false;
		MomentModelDelta delta = myHost.requestDelta();
		if (delta == null) {
			Logger.warn("MomentWeatherController, delta is null");
		}
		else {
			delta.weather = true;		
		}
	}
	
	public void apply() {
		if (myIsValid) {
			return;
		}
		update ();
		myIsValid = true;
	}
	
	/**
	 * Debug overrides are written on top of the computed weather, and myWeather.apply then runs on
	 * the combined result.
	 */
	private void update() {
		updateWeather();
		debugOverrideWeather();
		myWeather.apply();
	}

	private void updateWeather(){
		LocationWeather lw = myHost.location.weather;
		long momentTime = myHost.moment.getGmtTime();
		long now = TimeUtil.getCurrentTime();
		long startTime = myHost.moment.getLocalNow();
		long endTime = myHost.moment.getLocalTimeMs();
		// The limit flag is set before any branch, so it holds even when the weather is later
		// cleared; e.g. with a limit of 3, a moment three days ahead is limited.
		myWeather.setLimited(myLimitedDaysCount != -1 && TimeUtil.getDaysBetween(endTime, startTime) >= myLimitedDaysCount);

		// Live moments always show current weather, whatever the forecast holds.
		if (myHost.moment.isLive()){
			reflectCurrent ();
			return;
		}
		// Hours from the real current time to the moment's GMT time, positive for the future; a
		// moment 90 minutes ahead gives 1.5.
		float dhours = ((float)(momentTime - now))/1000/60/60;
			
		// Past moments inside the advantage radius show current weather; older ones get an empty
		// result.
		if (dhours <= 0){ // e.g. moment weather is behind current time
			if (Math.abs(dhours) < MomentWeather.CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS){ // need to show current weather
				reflectCurrent ();
			}
			else {
				myWeather.clear();
			}
			return;
		}
			
		ForecastWeather forecastWeather = lw.forecast;
		WeatherPoint forecast = forecastWeather.findForecastPointForGmt (momentTime);
		float advantage = MomentWeather.CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS;
		float radius = advantage;
		float interpolationTime = MomentWeather.DEFAULT_CLOUD_TRANSITION_TIME_HOURS;
			
		// Within the radius, current weather is held until radius minus transition time, then
		// blended toward the forecast over the last transition hours; with no matching forecast
		// point, current weather is used.
		if (Math.abs(dhours) < advantage){
			if (forecast == null){
				reflectCurrent ();
				return;
			}
				
			boolean forecaFlag = "foreca".equals(forecastWeather.getDataProviderId());
			long interpolationStart = now + (long)(1000*60*60*(radius-interpolationTime));
			long interpolationEnd = now + (long)(1000*60*60*radius);
				
			// For this provider id, moments more than half an hour ahead use the forecast point
			// directly, and nearer ones blend over a 30-minute window from now.
			if (forecaFlag){
				if (dhours > 0.5){
					reflectForecast (momentTime, forecast);
					return;
				}
					
				// foreca: blend from current weather into the forecast within the next half hour
				interpolationStart = now;
				interpolationEnd = now + (long)(1000*60*30F);
			}
				
			else if (dhours < radius - interpolationTime) { 
				reflectCurrent ();
				return;
			}
				
			// k is the fraction of the blend window passed at the moment's time; e.g. in the
			// 30-minute window from now, a moment 15 minutes ahead gives k=0.5 and an interval of
			// 30 minutes.
			float k = (float)(momentTime - interpolationStart)/(interpolationEnd - interpolationStart);
			interpolateBetweenCurrentAndForecast (k, forecast, (interpolationEnd - interpolationStart)/(1000*60));
			return;			
		}		
			
		WeatherPoint firstForecast = forecastWeather.forecastPoints.size() != 0 ? forecastWeather.forecastPoints.get(0) : null;
				
		// A moment that falls before the first forecast point, with no point found for it, still
		// shows current weather.
		if (forecast == null && firstForecast != null && momentTime < firstForecast.getStart()){
			reflectCurrent();
			return;
		}
		
		if (!forecastWeather.have()) {
			myWeather.clear();
			return;
		}
		
		if (forecast == null) {
			myWeather.clear();
			return;
		}
		
		reflectForecast (momentTime, forecast);
	}
	
	/**
	 * Loads current weather into myWeather first, then blends its fields in place toward the
	 * forecast point's weather.
	 */
	private void interpolateBetweenCurrentAndForecast(float k, WeatherPoint forecast, long intervalMin) {
		reflectCurrent();

		MomentWeather forecastWeather = forecast.getWeather();

		interpolateWeather(k, myWeather, forecastWeather, intervalMin);
	}

	
	/**
	 * Copies content, expiry, source, provider id and link from the location's current weather.
	 */
	private void reflectCurrent(){
		CurrentWeather current = myHost.location.weather.current;
		myWeather.setContent(current.getWeather());
		myWeather.setExpired(current.isExpired());
		myWeather.setSource("current");
		myWeather.providerId = current.getLastResponseProviderId();
		myWeather.link = current.getWeatherLink();
	}
	
	/**
	 * Fills from the point, then, if a next point exists, blends toward it by the moment's
	 * position inside this point; the last point is used as is.
	 */
	private void reflectForecast(long momentTime, WeatherPoint forecastPoint) {
		ForecastWeather forecast = myHost.location.weather.forecast;
		myWeather.setContent(forecastPoint.getWeather());
		RsError error = forecast.error;
		if (error != null) {
			myWeather.setError(error.getId(), error.getMessage());
		}
		
		// Applied here and again by update after the debug overrides.
		myWeather.apply();
		
		myWeather.setExpired(false);
		myWeather.updateTime.value = forecast.getUpdateTime();
		myWeather.setSource("forecast");
		myWeather.providerId = forecast.getDataProviderId();
		myWeather.link = forecast.getWeatherLink();
		
		if (forecastPoint.getNext() == null){
			return;
		}
				
		long pointDuration = (long)(forecastPoint.getEnd() - forecastPoint.getStart());
		// E.g. a three-hour point with the moment 90 minutes after its start gives k=0.5 and an
		// interval of 180 minutes.
		float k = (float)(momentTime - forecastPoint.getStart())/pointDuration;
		MomentWeather nextForecastWeather = forecastPoint.getNext().getWeather();
		
		interpolateWeather(k, myWeather, nextForecastWeather, pointDuration/(1000*60));
	}

	/**
	 * Numeric fields of startWeather are blended linearly by k in place; visibility and clouds
	 * only change in the interval's last 40 minutes.
	 */
	private void interpolateWeather (float k, MomentWeather startWeather, MomentWeather endWeather, long intervalMin) {
		startWeather.temperature.interpolate(endWeather.temperature, k);
		
		startWeather.wind.speed.interpolate(endWeather.wind.speed, k);
		startWeather.wind.gustsSpeed.interpolate (endWeather.wind.gustsSpeed, k);
		
		startWeather.wind.direction.interpolate(endWeather.wind.direction, k);
		startWeather.pressure.interpolate(endWeather.pressure, k);
		
		startWeather.humidity.interpolate(endWeather.humidity, k);
		
		long pointDurationMin = intervalMin;
		// E.g. a 180-minute interval at k=0.9 gives minutesLong 162, startDuration 140 and a cloud
		// factor of 22/40=0.55; at k=0.5 the factor is negative and clouds stay. A 30-minute
		// interval starts at 10/40=0.25.
		long startDuration = pointDurationMin - 40;
		long minutesLong = (long)(k*pointDurationMin);
		float cloudsInterpolationK = ((float)(minutesLong - startDuration))/40;
		
		// Caps the factor at 1 when the moment lies past the interval end.
		if (cloudsInterpolationK > 1) {
			cloudsInterpolationK = 1;
		}
		
		if (cloudsInterpolationK >= 0) { // clouds are only updated during the last 40 minutes of the interval
			startWeather.visibility.interpolate(endWeather.visibility, cloudsInterpolationK);
			
			Clouds cumulativeClouds = startWeather.sky.clouds;
			Clouds nextClouds = endWeather.sky.clouds;
			// Different cloud values are not averaged; the sky records a transition phase and the
			// next cloud string instead.
			boolean isCloudsChange = !RsUtil.equal(cumulativeClouds.getValue(), nextClouds.getValue());
			if (isCloudsChange){
				startWeather.sky.setCloudsTransitionPhase(cloudsInterpolationK);
				startWeather.sky.cloudsNext.setString(nextClouds);
			}
		}		
	}

	/**
	 * Only fields that the debug weather provides replace computed ones; the rest keep their
	 * computed values.
	 */
	private void debugOverrideWeather(){
		MomentWeather wdebug = myDebugWeather;
		if (wdebug == null){
			return;
		}
		MomentWeather w = myWeather;
		
		if (wdebug.have){
			w.have = true;
		}
		
		if (wdebug.temperature.isProvided()) {
			w.temperature.setNumber(wdebug.temperature);
		}

		if (wdebug.sky.clouds.getValue() != null) {
			w.sky.clouds.setString(wdebug.sky.clouds);
		}
		
		if (wdebug.sky.precipitation.isProvided()) {
			w.sky.precipitation.setContent(wdebug.sky.precipitation);
			w.visibility.clear();
		}
		// Runs after the clouds override, so a present thunderstorm forces overcast even over a
		// debug cloud value.
		if (wdebug.sky.thunderstorm.isProvided()) {
			w.sky.thunderstorm.setContent(wdebug.sky.thunderstorm);
			w.sky.description.setValue("Thunderstorm");
			if (wdebug.sky.thunderstorm.have()) {
				w.sky.clouds.setValue("overcast");
			}
		}
		
		if (wdebug.wind.speed.isProvided()) {
			w.wind.speed.setNumber(wdebug.wind.speed);
			w.wind.speed.calm = wdebug.wind.speed.calm;
			// Gusts are copied along with speed, whether or not the debug gusts value is provided.
			w.wind.gustsSpeed.setNumber(wdebug.wind.gustsSpeed);
		}

		if (wdebug.wind.direction.isProvided()) {
			w.wind.direction.setNumber(wdebug.wind.direction);
			w.wind.direction.variable = wdebug.wind.direction.variable;
		}

		if (wdebug.visibility.isProvided()) {
			w.visibility.set(wdebug.visibility);
		}

		if (wdebug.humidity.isProvided()) {
			w.humidity.setNumber(wdebug.humidity);
		}
		
		
	}

	/**
	 * Moves the change listener from the old object to the new one; null removes the overrides.
	 * Invalidates in either case.
	 */
	public void setDebugWeather(MomentWeather debugWeather) {
		if (myDebugWeather != null) myDebugWeather.onChange.remove(onDebugWeatherChange);
		myDebugWeather = debugWeather;
		if (myDebugWeather != null) {
			myDebugWeather.onChange.add(onDebugWeatherChange);
		}
		
		invalidate();
	}

	/**
	 * An unchanged count does nothing; -1 turns the limit off.
	 */
	public void setLimitedDaysCount(int count) {
		if (myLimitedDaysCount == count){
			return;
		}
		
		myLimitedDaysCount = count;
		invalidate();
	}
	

	/**
	 * Lazily creates an empty debug weather and subscribes to it, so after the first call
	 * debugOverrideWeather runs on every update.
	 */
	public MomentWeather getDebugWeather() {
		if (myDebugWeather == null) {
			myDebugWeather = new MomentWeather();
			myDebugWeather.onChange.add(onDebugWeatherChange);
		}
		
		return myDebugWeather;
	}

}
