/*
 * Persists a list of LocationInfo objects to the location database. doStart maps each info to a
 * LocationEntity, reusing the cached entity for its id or creating one, attaches the info and
 * clears savePending. doRun then writes the prepared array with a single insertAll call, so
 * doStart must run before doRun. Entities keep the order of the given list.
 */
package yo.lib.model.location;

import java.util.List;

import rs.lib.Logger;
import rs.lib.task.WorkerTask;

import yo.lib.model.location.database.LocationDatabaseHolder;
import yo.lib.model.location.database.LocationEntity;
import yo.lib.model.location.database.LocationEntityCache;

public class LocationInfoSaveTask extends WorkerTask<Object> {
    private static final String LOG_TAG = "LocationInfoSaveTask";

    private final List<LocationInfo> myInfos;
    private LocationEntity[] myEntities;

    public LocationInfoSaveTask(List<LocationInfo> infos) {
        myInfos = infos;
    }

    @Override
    protected void doStart() {
        super.doStart();
        prepareEntitiesToSave();
    }

    private void prepareEntitiesToSave() {
        LocationEntity[] entities = new LocationEntity[myInfos.size()];
        for (int i = 0; i < myInfos.size(); i++) {
            LocationInfo info = myInfos.get(i);
            LocationEntity entity = LocationEntityCache.geti().getEntity(info.getId());
            if (entity == null) {
                entity = new LocationEntity();
                entity.locationId = info.getId();
            }
            entity.locationInfo = info;
            entity.savePending = false;
            entities[i] = entity;
        }
        myEntities = entities;
    }

    @Override
    protected void doRun() {
        Logger.log(LOG_TAG, "run: entities count %d", myInfos.size());
        LocationDatabaseHolder.geti().getDatabase().locationDao().insertAll(myEntities);
        Logger.log(LOG_TAG, "run: finished");
    }
}
