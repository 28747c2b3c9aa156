/*
 * Composite task that loads one weather request in stages. doInit checks the memory cache first.
 * Only when that misses and the update is not forced does it add a database read, whose finish
 * callback stores any entity found in memory and then decides whether to download.
 * downloadIfNeeded adds a download child whose result is handed to the cache's
 * afterWeatherDownload.
 */
package yo.lib.model.weather;

import rs.lib.task.TaskEvent;

import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheEntity;
import rs.lib.task.Task;
import rs.lib.task.CompositeTask;

/**
 * Brings one weather request up to date: memory cache, then the database, then a download when the
 * cached entity is missing or expired, or when the update is forced.
 */
public class WeatherLoadTask extends CompositeTask {
    private final WeatherRequest myRequest;

    public WeatherLoadTask(WeatherRequest request) {
        myRequest = request;
        setName("WeatherLoadTask");
        setLabel("Loading weather...");
    }

    public WeatherRequest getRequest() {
        return myRequest;
    }

    @Override
    protected void doInit() {
        WeatherCacheEntity entity = getCache().getEntity(myRequest, false);
        // A forced update skips the database read, because the download happens anyway.
        if (entity != null || myRequest.isForceUpdate()) {
            downloadIfNeeded(entity);
            return;
        }
        final WeatherLoadFromCacheTask cacheTask = new WeatherLoadFromCacheTask(myRequest);
        cacheTask.onFinishCallback = new Task.FinishCallback() {
            @Override
            public void onFinish(TaskEvent event) {
                WeatherCacheEntity loaded = cacheTask.getEntity();
                // Stored in the memory cache before the download check, even if it then turns out
                // to be expired.
                if (loaded != null) getCache().putEntity(loaded);
                downloadIfNeeded(loaded);
            }
        };
        add(cacheTask);
    }

    private void downloadIfNeeded(WeatherCacheEntity entity) {
        // Skips the download only when there is a model, it has not expired and no update is
        // forced; an entity holding just an error and no model is downloaded again.
        if (entity != null && entity.getWeatherModel() != null && !entity.isExpired() && !myRequest.isForceUpdate()) return;
        final WeatherDownloadTask task = new WeatherDownloadTask(myRequest);
        // Passes the request's manual flag on to the download task.
        task.manual = myRequest.isManual();
        task.onFinishCallback = new Task.FinishCallback() {
            @Override
            public void onFinish(TaskEvent event) {
                getCache().afterWeatherDownload(task);
            }
        };
        add(task);
    }

    private WeatherCache getCache() {
        return WeatherManager.geti().cache;
    }
}
