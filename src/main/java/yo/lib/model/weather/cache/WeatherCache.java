/*
 * Keeps downloaded weather in an in-memory map keyed by location, request kind and provider, and
 * writes changed entries to a database on background worker tasks. Downloads arrive through
 * afterWeatherDownload, which either records the error on the entry or passes the JSON to putJson.
 * putJson builds a current or forecast model, updates the location's server info, stores the entry
 * marked save-pending and calls invalidate. The base class's validation hook, doValidate, then
 * calls save, which purges stale entries and runs one SaveTask at a time; a save requested during
 * a run is deferred to onSaveTaskFinish. Listeners learn about changes through onWeatherChange.
 */
package yo.lib.model.weather.cache;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.task.WorkerTask;
import rs.lib.RsError;
import rs.lib.time.TimeUtil;
import rs.lib.util.RsUtil;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.location.ServerLocationInfo;
import yo.lib.model.location.StationInfo;
import yo.lib.model.weather.WeatherDownloadTask;
import yo.lib.model.weather.WeatherLoadFromCacheTask;
import yo.lib.model.weather.WeatherModel;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.model.CurrentWeatherModel;
import yo.lib.model.weather.model.ForecastWeatherModel;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.json.JsonUtil;
import com.crashlytics.android.Crashlytics;
import rs.lib.Logger;
import rs.lib.RsDebug;
import rs.lib.util.InvalidatableData;

public class WeatherCache extends InvalidatableData<Map<String, WeatherCacheEntity>> {
	private static final String LOG_TAG = "WeatherCache";
	/**
	 * One day in seconds (86400); putJson clamps larger server maxAge values to this.
	 */
	private static final int MAX_AGE_LIMIT_SEC = 24 * 60 * 60;
	/**
	 * purge drops current entries whose last successful download is more than one day old, and
	 * forecast entries after three days.
	 */
	private static long CURRENT_WEATHER_EXPIRATION_MS = TimeUtil.DAY_MS;
	private static long FORECAST_WEATHER_EXPIRATION_MS = 3 * TimeUtil.DAY_MS;
	/**
	 * Set when save is called while a task runs. Any number of such calls collapse into one extra
	 * save when the task finishes.
	 */
	private boolean myIsSavePending;
	/**
	 * Non-null exactly while a save task is running, and save uses it as its busy guard.
	 */
	private Task myRunningSaveTask;
	/**
	 * purge returns without removing anything while this is null.
	 */
	public UsedLocationIdsProvider usedLocationIdsProvider;
	/**
	 * Runs when each save task finishes. It detaches itself, then either starts one follow-up
	 * SaveTask for entries flagged since the last batch or clears the running-task field. Unlike
	 * save, the follow-up does not purge first.
	 */
	private EventListener onSaveTaskFinish = new EventListener() {
		@Override
		@MainThread
		public void onEvent(Event event) {
			Logger.log("WeatherCache.onSaveTaskFinish()");
			// Reads the finished task's start time, so this must run before the field is replaced
			// below.
			WeatherCache.this.log("onEvent: save complete, time=" + (System.currentTimeMillis() - myRunningSaveTask.getStartMs()) + " ms");
			myRunningSaveTask.onFinishSignal.remove(onSaveTaskFinish);
			if (myIsSavePending) {
				myIsSavePending = false;

				WeatherCache.this.log("restarting save task ...");
				// Only entries flagged after the previous batch was collected are picked up,
				// because collecting clears each entry's flag.
				myRunningSaveTask = new SaveTask(getEntitiesForSaving());
				myRunningSaveTask.setName("myRunningSaveTask");
				myRunningSaveTask.onFinishSignal.add(onSaveTaskFinish);

				try {
					myRunningSaveTask.start();
				}
				catch (OutOfMemoryError e) {
					Logger.reportError("WeatherCache, myRunningSaveTask.start(), OutOfMemory");
					myRunningSaveTask = null;
				}
				return;
			}
			myRunningSaveTask = null;
			Logger.log("WeatherCache, save finished");
		}
	};
	/**
	 * Fired with a WeatherChangeEvent when a download result or error is stored, when put is
	 * called with notification on, and from putEntity.
	 */
	public Signal onWeatherChange = new Signal();
	/**
	 * SaveTask.doStart dispatches a "start" TaskEvent targeting the task here, before the task
	 * starts running.
	 */
	public Signal onSaveTaskLaunch = new Signal();
	private String path = null;

	public WeatherCache() {
		// The cache starts empty; entries come from downloads, put and putEntity.
		super(new ConcurrentHashMap<String, WeatherCacheEntity>());
	}

	/**
	 * Entities updated is saved to the persistent cache.
	 */
	@Override
	@MainThread
	protected void doValidate() {
		// Base validation runs first, then the flagged entries are written out.
		super.doValidate();
		save();
	}

	/**
	 * Entries which are updated are saved here to Database in background
	 */
	@MainThread
	private void save() {
		Logger.log("WeatherCache", "WeatherCache.save()");
		// The running-task field and pending flag are plain fields, and the code here changes them
		// only on the main thread.
		RsUtil.assertMainThread();

		if (myRunningSaveTask != null) {
			log("save: Attemt to save while saving");
			myIsSavePending = true;
			return;
		}
		// Purging before collecting removes stale entries from the map, so they are not written
		// back in the new batch.
		purge();

		myRunningSaveTask = new SaveTask(getEntitiesForSaving());
		myRunningSaveTask.setName("myRunningSaveTask");
		myRunningSaveTask.onFinishSignal.add(onSaveTaskFinish);
		try {
			myRunningSaveTask.start();
		} catch (OutOfMemoryError e) {
			myRunningSaveTask = null;
		}
	}

	/**
	 * Collects the entities flagged save-pending and clears their flags, so each change lands in
	 * one batch. For example, with 5 entries of which 2 are flagged, it returns 2, clears both
	 * flags and logs total=5, updated=2.
	 */
	private List<WeatherCacheEntity> getEntitiesForSaving() {
		Map<String, WeatherCacheEntity> m = getData();
		List<WeatherCacheEntity> updatedEntities = new ArrayList<>(m.size());
		for (String key : m.keySet()) {
			WeatherCacheEntity entity = m.get(key);
			if (entity.isSavePending()) {
				updatedEntities.add(m.get(key));
				entity.setSavePending(false);
			}
		}
		log("getUpdatedEntities: total=%d, updated=%d", m.size(), updatedEntities.size());
		return updatedEntities;
	}

	/**
	 * Cancelled downloads are ignored. A response without a weather node and without an error is
	 * reported and dropped. An error is recorded on the entry. Anything else goes to putJson.
	 */
	public void afterWeatherDownload(WeatherDownloadTask task) {
		log("update: %s", task);
		if (task.isCancelled()) return;

		RsUtil.assertMainThread();

		WeatherRequest request = task.getRequest();
		String locationId = request.getLocationId();
		String requestId = request.getRequestId();
		String providerId = request.getProviderId();

		JSONObject response = task.getJson();
		JSONObject weatherNode = JsonUtil.findNode(response, "weather");
		// This check only catches the no-error case; responses that carry an error fall through to
		// the error branch.
		if (weatherNode == null && task.getError() == null) {
			String detail = "weather is null, response...\n" + (response != null ? response.toString() : "null") + ", response.data...\n" + task.debugGetData() + "\nurl=" + task.getUrl();
			Exception exception = new IllegalStateException(detail);
			Crashlytics.logException(exception);
			return;
		}
		if (RsDebug.weatherLogging) Logger.log("WeatherCache.update(), locationId=" + locationId + ", requestId=" + requestId + ", providerId=" + providerId);
		RsError error = task.getError();
		if (error != null) {
			// error case
			long gmt = TimeUtil.getCurrentTime();
			// create=true makes sure a first-time failure still gets an entry to hold the error.
			// Any weather model already stored on the entry is left in place.
			WeatherCacheEntity entity = getEntity(request, true);
			entity.setError(error);
			entity.setDownloadTime(gmt);
			entity.setStationId(request.getStationId());
			entity.setSavePending(true);
			invalidate();

			WeatherChangeEvent e = new WeatherChangeEvent(locationId, requestId, providerId);
			onWeatherChange.dispatch(e);
			return;
		}
		if (response == null) {  // TODO: Find out why this condition ever happens.
			String report = "url=" + task.getUrl() + ", error=" + error + ", task.cancelled=" + task.isCancelled();
			if (RsDebug.throwOnInternalError) throw new RuntimeException("WeatherCache.update(), response is null\n" + report);
			Logger.reportError("WeatherCache.update(), response is null", report);
			return;
		}
		// By this point the error is null and the response contains a weather node.
		putJson(request, response);
	}

	/**
	 * The provider id comes from weather.provider.id in the response, and its absence is an
	 * exception. Station info is parsed only for "current" requests; other request kinds pass
	 * null.
	 */
	public void putJson(WeatherRequest request, JSONObject response) {
		String requestId = request.getRequestId();
		String locationId = request.getLocationId();
		long gmt = TimeUtil.getCurrentTime();

		String serverProviderId = JsonUtil.getAttribute(JsonUtil.findNode(JsonUtil.findNode(response, "weather"), "provider"), "id");
		JSONObject weatherNode = JsonUtil.findNode(response, "weather");
		StationInfo nearbyStationInfo = RsUtil.equal(requestId, "current") ? StationInfo.fromJson(JsonUtil.findNode(weatherNode, "station")) : null;
		if (serverProviderId == null) {
			Crashlytics.setString("request", request.toString());
			throw new IllegalStateException("serverProviderId is null");
		}
		// The location's server info is updated before the model is built.
		updateServerLocationInfo(request, serverProviderId, nearbyStationInfo);
		WeatherModel weather;
		if ("current".equals(requestId)) {
			weather = new CurrentWeatherModel();
			weather.readJson(weatherNode);
		} else if ("forecast".equals(requestId)) {
			weather = new ForecastWeatherModel();
			weather.readJson(weatherNode);
			long updateTime = weather.getUpdateTime();
			// Only a warning: the stale forecast is still stored.
			if (TimeUtil.getCurrentTime() - updateTime > 2 * TimeUtil.DAY_MS) {
				Logger.reportError("ForecastWeatherModel update time is older than 2 days, updateTime=" + updateTime + ", gmt=" + gmt);
			}
		} else {
			throw new IllegalArgumentException("Unknown request type " + requestId);
		}

		// cache-age
		JSONObject httpHeadersNode = JsonUtil.findNode(response, "httpHeaders");
		// Stays -1 when the maxAge attribute cannot be read as an integer.
		int maxAge = -1;
		if (httpHeadersNode == null) {
			Logger.warn("WeatherCache.this.fillResponse(), httpHeaders missing");
			// Returns before put, so the model parsed above is not cached and no change event
			// fires.
			return;
		}
		try {
			maxAge = JsonUtil.getIntAttribute(httpHeadersNode, "maxAge");
		}
		catch (NumberFormatException nfe) {
			Logger.warn("WeatherCache.putJson(), maxAge missing");
		}
		// For example, maxAge 172800 becomes 86400 and an error is reported; -1 passes through
		// unchanged.
		int maxAgeSec = maxAge > MAX_AGE_LIMIT_SEC ? MAX_AGE_LIMIT_SEC : maxAge;
		if (maxAgeSec != maxAge) {
			Logger.reportError("WeatherCache, maxAgeSec is too large", "maxAgeSec=" + maxAge);
		}
		if (RsDebug.weatherLogging) Logger.log("WeatherCache.update(), before entity.setDownloadTime(), locationId=" + locationId + ", requestId=" + requestId + ", providerId=" + serverProviderId + ", gmt=" + gmt + ", gmt.toString()=" + EntityTypeConverter.downloadTimeToString(gmt));

		// Saving and notification are turned off so this method can set all fields first, then
		// invalidate and dispatch exactly once using the server's provider id.
		WeatherCacheEntity entity = put(request, weather, false, false);
		entity.setError(null);
		entity.setSuccessfulDownloadTime(gmt);
		entity.setExpireAgeSec(maxAgeSec);
		entity.setDownloadTime(gmt);
		entity.setStationId(request.getStationId());
		entity.setSavePending(true);
		invalidate();

		WeatherChangeEvent e = new WeatherChangeEvent(locationId, requestId, serverProviderId);
		onWeatherChange.dispatch(e);
	}

	@MainThread
	public WeatherCacheEntity put(WeatherRequest request, WeatherModel weather, boolean andSave, boolean notifyWeatherChange) {
		RsUtil.assertMainThread();
		String providerId = request.resolveServerProviderId();
		String locationId = LocationUtil.normalizeId(request.getLocationId());
		String key = createCacheKey(LocationUtil.normalizeId(locationId), request.getRequestId(), providerId);
		Logger.log("WeatherCache.put() locationId=" + locationId + ", requestId=" + request.getRequestId() + ", providerId=" + providerId + ", invalidate=" + andSave + ", notifyChange=" + notifyWeatherChange + "\nkey=" + key);
		Map<String, WeatherCacheEntity> data = getData();
		WeatherCacheEntity entity = data.get(key);
		if (entity == null) {
			entity = new WeatherCacheEntity(locationId, request.getRequestId(), providerId);
		}
		entity.setWeatherModel(weather);
		data.put(key, entity);
		if (andSave) {
			entity.setSavePending(true);
			invalidate();
		}

		if (notifyWeatherChange) {
			WeatherChangeEvent e = new WeatherChangeEvent(locationId, request.getRequestId(), providerId);
			onWeatherChange.dispatch(e);
		}

		return entity;
	}

	@MainThread
	public void putEntity(@NonNull WeatherCacheEntity entity) {
		RsUtil.assertMainThread();

		String key = createCacheKey(LocationUtil.normalizeId(entity.getLocationId()), entity.getRequestId(), entity.getProviderId());
		getData().put(key, entity);
		WeatherChangeEvent e = new WeatherChangeEvent(entity.getLocationId(), entity.getRequestId(), entity.getProviderId());
		onWeatherChange.dispatch(e);
	}

	/**
	 * For requests without a fixed provider, records the provider the server chose as the
	 * location's current or forecast provider. For current requests without a fixed station, it
	 * also records the nearby station, which may be null. The changes are applied and pushed to
	 * the location only when serverInfo reports itself invalid after these setters.
	 */
	private void updateServerLocationInfo(WeatherRequest request, String serverProviderId, StationInfo stationInfo) {
		String locationId = request.getLocationId();
		String requestId = request.getRequestId();
		LocationInfo info = LocationInfoCollection.geti().get(locationId);
		if (info == null) {
			Logger.reportError("WeatherCache.updateServerLocationInfo(), info missing, id=" + locationId);
			return;
		}

		ServerLocationInfo serverInfo = info.getServerInfo();
		if (RsUtil.equal("current", requestId)) {
			if (request.getProviderId() == null) {
				serverInfo.setCurrentProviderId(serverProviderId);
			}
			if (request.getStationId() == null){
				serverInfo.setStationInfo(stationInfo);
			}
		} else if (RsUtil.equal("forecast", requestId)) {
			if (request.getProviderId() == null) {
				serverInfo.setForecastProviderId(serverProviderId);
			}
		}

		if (serverInfo.isInvalid()) {
			if (RsDebug.weatherLogging) Logger.log("WeatherCache.updateServerLocationInfo(), before serverInfo.apply(), locationId=" + locationId);

			serverInfo.apply();
			info.requestDelta().server = true;
			info.apply();
		}
	}

	/**
	 * Builds {"id", "message"}, where id is the RsError id or the exception's class name. Any
	 * failure while filling the node is rethrown unchecked.
	 */
	private JSONObject createErrorNode(Exception e) {
		JSONObject o = new JSONObject();
		try {
			String id = e.getClass().getName();
			if (e instanceof RsError) id = ((RsError)e).getId();
			o.put("id", id);
			o.put("message", e.getMessage());
		} catch (Exception e1) {
			throw new RuntimeException(e1);
		}
		return o;
	}

	/**
	 * Returns the cached entity, or null if missing; when create is true a missing entity is created and cached.
	 */
	public WeatherCacheEntity getEntity(WeatherRequest request, boolean create) {
		String providerId = request.resolveServerProviderId();
		RsUtil.assertMainThread();
		// The key uses the normalized location id, as put and putEntity do, so lookups match their
		// entries.
		String key = createCacheKey(LocationUtil.normalizeId(request.getLocationId()), request.getRequestId(), providerId);
		Map<String, WeatherCacheEntity> data = getData();
		if (data.containsKey(key)) {
			return data.get(key);
		}
		WeatherCacheEntity entity = data.get(key);
		if (entity == null && create) {
			entity = new WeatherCacheEntity(LocationUtil.normalizeId(request.getLocationId()), request.getRequestId(), providerId);
			data.put(key, entity);
		}
		return entity;
	}



	/**
	 * The callback, if given, receives whatever entity the load task produced. This method does
	 * not put that entity into the map.
	 */
	public void asyncRequestEntity(WeatherRequest request, final WeatherCacheEntity.Callback callback) {
		if (request == null) throw new IllegalStateException("request is null");
		final WeatherLoadFromCacheTask cacheLoadTask = new WeatherLoadFromCacheTask(request);
		cacheLoadTask.onFinishCallback = new Task.FinishCallback() {
			@Override
			public void onFinish(TaskEvent e) {
				WeatherCacheEntity entity = cacheLoadTask.getEntity();
				if (callback != null) {
					callback.run(entity);
				}
			}
		};
		cacheLoadTask.start();
	}

	@NonNull
	private String createCacheKey(String locationId, String requestId, String providerId) {
		String key = locationId + "_" + requestId;
		if (providerId != null) key += "_" + providerId;
		return key;
	}

	/**
	 * Deletes expired entities and entities without a successful download time; entities with no weather model are kept.
	 */
	private void purge() {
		final long gmt = TimeUtil.getCurrentTime();
		if (usedLocationIdsProvider == null) {
			Logger.warn("WeatherCache.purge() skipp, usedLocationIdsProvider missing");
			return;
		}

		final List<WeatherCacheEntity> toRemove = new ArrayList<>();
		Map<String, WeatherCacheEntity> data = getData();
		Iterator<String> iterator = data.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			WeatherCacheEntity entity = data.get(key);
			String locationId = entity.getLocationId();
			LocationInfoCollection.geti().get(locationId);

			// Entries with no model are skipped, so neither age check applies to them.
			if (entity.getWeatherModel() == null) continue;
			String requestId = entity.getRequestId();
			long expirationMs = CURRENT_WEATHER_EXPIRATION_MS;
			// Request ids beginning with "forecast" get the three-day window.
			if (requestId.indexOf("forecast") == 0) {
				expirationMs = FORECAST_WEATHER_EXPIRATION_MS;
			}

			long successfullDownloadTime = entity.getSuccessfulDownloadTimeAsDate();
			// A zero successful download time is treated as never downloaded successfully, so the
			// entry is dropped whatever its age.
			if (successfullDownloadTime == 0L) {
				log("purge: successfullDownloadTime null so removing " + entity);
				iterator.remove();
				data.remove(key);
				toRemove.add(entity);
				continue;
			}
			// For example, a forecast last downloaded 4 days ago gives 4 days > 3 days and is
			// removed, while a current entry downloaded 20 hours ago is kept.
			boolean deleteIt = gmt - successfullDownloadTime > expirationMs;
			if (deleteIt) {
				log("purge: Weather request removed because it is expired " + entity);
				iterator.remove();
				data.remove(key);
				toRemove.add(entity);
			}
		}
		log("purge: %d entities left in memory", data.size());
		if (toRemove.isEmpty()) return;
		// Database deletion of the removed entities runs on a worker thread, so the in-memory
		// removal above takes effect first.
		new WorkerTask<Object>() {
			@Override
			protected void doRun() {
				WeatherCache.this.log("performDelete: records to remove %d", toRemove.size());
				WeatherCacheEntity[] array = new WeatherCacheEntity[toRemove.size()];
				toRemove.toArray(array);
				WeatherDatabaseHolder.geti().deleteAll(array);
			}
		}.start();
	}

	/**
	 * Class used for saving weather request cache to Android database.
	 */
	private class SaveTask extends WorkerTask<Object> {

		/**
		 * Built on the main thread by getEntitiesForSaving; the worker only reads it.
		 */
		private final List<WeatherCacheEntity> myEntities;

		public SaveTask(List<WeatherCacheEntity> entities) {
			myEntities = entities;
		}

		@Override
		protected void doStart() {
			TaskEvent e = new TaskEvent("start");
			e.setTarget(this);
			onSaveTaskLaunch.dispatch(e);
			super.doStart();
		}

		@Override
		protected void doRun() {
			Logger.log("WeatherCache.SaveTask() start");
			WeatherCache.this.log("performSave");
			WeatherCache.this.log("performSave: entities %d", myEntities.size());
			WeatherCacheEntity[] array = new WeatherCacheEntity[myEntities.size()];
			myEntities.toArray(array);
			// All entities of the batch are written in a single insertAll call.
			WeatherDatabaseHolder.geti().insertAll(array);
			Logger.log("WeatherCache.SaveTask() finish");
		}
	}

	/**
	 * Writes to the log only when RsDebug.enabled is set; args fill format placeholders in the
	 * message.
	 */
	private void log(String message, Object... args) {
		if (RsDebug.enabled) Logger.log("WeatherCache", message, args);
	}

	/**
	 * The provider id carried is the resolved one from put, the server's from putJson, or the
	 * request's in the download error case.
	 */
	public static class WeatherChangeEvent extends Event {
		public String locationId;
		public String requestId;
		public String providerId;

		public WeatherChangeEvent(String locationId, String requestId, String providerId) {
			super("change");
			this.locationId = locationId;
			this.requestId = requestId;
			this.providerId = providerId;
		}
	}

	/**
	 * Set on usedLocationIdsProvider; purge runs only once an instance is assigned.
	 */
	public static abstract class UsedLocationIdsProvider {
		public abstract Set<String> provideUsedLocationIds();
	}


}
