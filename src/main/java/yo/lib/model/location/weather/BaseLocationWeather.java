/*
 * Mirrors one kind of weather (current or forecast, picked by the request id) for a location from
 * the shared weather cache. update() reads the cached entity, or a debug node instead, passes it
 * to readWeather, arms a timer for the cache's expire time and dispatches onChange. reload()
 * starts a WeatherLoadTask; the result reaches this object only through the cache's change event,
 * which is filtered by request id and resolved location id. dispose() stops the timer and the
 * cache listener and drops the location, after which reload() does nothing and update() reads no
 * entity.
 */
package yo.lib.model.location.weather;

import org.json.JSONObject;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.task.TaskLaunchEvent;
import rs.lib.time.TimeUtil;
import rs.lib.util.Timer;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.StationInfo;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheEntity;

/**
 * The current or forecast weather of a location, mirrored from the weather cache; reload() launches a load task
 * (onNewTask carries it as TaskLaunchEvent) and onChange fires whenever the content is read again.
 */
public abstract class BaseLocationWeather {
    public Signal onNewTask = new Signal();
    public Signal onChange = new Signal();
    protected Location myLocation;
    protected WeatherCacheEntity myEntity;
    protected JSONObject myDebugJson;
    /**
     * Chooses between current and forecast in createRequest and filters the cache events.
     */
    private final String myRequestId;
    private WeatherLoadTask myLoadTask;
    private Timer myReloadTimer;

    private EventListener onReloadTimerTick = new EventListener() {
        public void onEvent(Event e) {
            reload(false);
        }
    };

    private EventListener onCacheChange = new EventListener() {
        public void onEvent(Event e) {
            WeatherCache.WeatherChangeEvent ce = (WeatherCache.WeatherChangeEvent) e;
            // Events for the other kind of weather or for another location are ignored, as is any
            // event while the location has no resolved id.
            if (!myRequestId.equals(ce.requestId) || myLocation == null || myLocation.getResolvedId() == null) return;
            if (!myLocation.getResolvedId().equals(ce.locationId)) return;
            update();
        }
    };

    protected BaseLocationWeather(Location location, String requestId) {
        myLocation = location;
        myRequestId = requestId;
        WeatherManager.geti().cache.onWeatherChange.add(onCacheChange);
    }

    public void dispose() {
        // A zero time only stops the reload timer.
        scheduleReload(0);
        WeatherManager.geti().cache.onWeatherChange.remove(onCacheChange);
        myLocation = null;
    }

    /** The location switched or its info changed: show what the cache has and bring it up to date. */
    public void onLocationChange() {
        update();
        reload(false);
    }

    public WeatherRequest createRequest() {
        WeatherRequest request = new WeatherRequest(myLocation.getResolvedId(), myRequestId);
        WeatherManager manager = WeatherManager.geti();
        // The provider comes from the WeatherManager, not from the location.
        request.setProviderId(WeatherRequest.CURRENT.equals(myRequestId) ? manager.getCurrentProviderId() : manager.getForecastProviderId());
        LocationInfo info = myLocation.getInfo();
        // A station is requested only for current weather and only when the location has info.
        StationInfo station = info != null && WeatherRequest.CURRENT.equals(myRequestId) ? info.getStationInfo() : null;
        if (station != null) request.setStationId(station.getId());
        return request;
    }

    public void reload(boolean forceUpdate) {
        // No loading without location info, or while a debug response is shown.
        if (myLocation == null || myLocation.getInfo() == null || myDebugJson != null) return;
        // A running load is not started twice, unless the update is forced.
        if (myLoadTask != null && myLoadTask.isRunning() && !forceUpdate) return;
        WeatherRequest request = createRequest();
        request.setForceUpdate(forceUpdate);
        // A forced reload also counts as manual.
        request.setManual(forceUpdate);
        WeatherLoadTask task = new WeatherLoadTask(request);
        myLoadTask = task;
        task.start();
        // A task that already finished inside start() is not announced.
        if (!task.isFinished()) onNewTask.dispatch(new TaskLaunchEvent(task));
    }

    /** A debug response ({"weather": ...}) replaces the cached one; null goes back to the cache. */
    public void setDebugJson(JSONObject json) {
        myDebugJson = json;
        update();
    }

    protected void update() {
        myEntity = null;
        // With debug JSON the cache is not read at all.
        if (myLocation != null && myLocation.getResolvedId() != null && myDebugJson == null) {
            myEntity = WeatherManager.geti().cache.getEntity(createRequest(), false);
        }
        // A debug node without "weather" gives null, so readWeather sees no weather.
        JSONObject node = myDebugJson != null ? myDebugJson.optJSONObject("weather") : null;
        if (node == null && myEntity != null && myEntity.getWeatherModel() != null) node = myEntity.getWeatherModel().getJson();
        readWeather(node);
        // The timer is armed only after at least one successful download; otherwise 0 cancels it.
        scheduleReload(myEntity != null && myEntity.getSuccessfulDownloadTimeAsDate() != 0 ? myEntity.getExpireTime() : 0);
        onChange.dispatch(new Event("change"));
    }

    /** The weather is downloaded again when the cached one expires; 0 cancels. */
    private void scheduleReload(long gmt) {
        // Any earlier timer is always stopped first, so at most one is armed.
        if (myReloadTimer != null) {
            myReloadTimer.stop();
            myReloadTimer.onTick.remove(onReloadTimerTick);
            myReloadTimer = null;
        }
        long delay = gmt - TimeUtil.getCurrentTime();
        // An expire time already past arms nothing: with expire at 10:00 and now 10:05 the delay
        // is negative and no reload is scheduled.
        if (gmt == 0 || delay <= 0) return;
        myReloadTimer = new Timer(delay, 1);
        myReloadTimer.onTick.add(onReloadTimerTick);
        myReloadTimer.start();
    }

    /** node is null when there is no weather. */
    protected abstract void readWeather(JSONObject node);
}
