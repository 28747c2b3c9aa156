/*
 * Worker task that looks up one row of the weather database, keyed by normalized location id,
 * request id and provider id. The keys are taken from the request at construction. doRun does the
 * lookup, and getEntity returns null before that or when no row exists.
 */
package yo.lib.model.weather;

import rs.lib.task.WorkerTask;

import yo.lib.model.location.LocationUtil;
import yo.lib.model.weather.cache.WeatherCacheEntity;
import yo.lib.model.weather.cache.WeatherDatabaseHolder;

/**
 * Reads one cached weather entity from the database on a worker thread.
 */
public class WeatherLoadFromCacheTask extends WorkerTask<Object> {
    private final String myLocationId;
    private final String myRequestId;
    private final String myProviderId;
    private WeatherCacheEntity myEntity;

    public WeatherLoadFromCacheTask(WeatherRequest request) {
        myLocationId = LocationUtil.normalizeId(request.getLocationId());
        myRequestId = request.getRequestId();
        // Either the chosen provider or the one the server last used for this location, as
        // resolveServerProviderId picks.
        myProviderId = request.resolveServerProviderId();
        setName("WeatherLoadFromCacheTask");
    }

    @Override
    protected void doRun() {
        myEntity = WeatherDatabaseHolder.geti().load(myLocationId, myRequestId, myProviderId);
    }

    public WeatherCacheEntity getEntity() {
        return myEntity;
    }
}
