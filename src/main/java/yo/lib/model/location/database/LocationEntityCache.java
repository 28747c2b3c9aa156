/*
 * Keeps a main-thread map of location entities keyed by location id, mirrors the LocationInfo
 * objects from LocationInfoCollection, and writes changed entities to the location database on
 * worker tasks. observeLocationInfoCollection routes each added info through onLocationInfoAdded
 * into putEntity, which subscribes to that info's onChange. A change marks the entity savePending
 * and invalidates the data, and doValidate then calls save. At most one SaveTask runs at a time;
 * requests made during a run set a pending flag, and onSaveTaskFinish starts one follow-up task.
 * init must be called before geti.
 */
package yo.lib.model.location.database;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.TypedListener;
import rs.lib.task.TaskEvent;
import rs.lib.task.WorkerTask;
import rs.lib.RsSystem;
import rs.lib.util.RsUtil;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import rs.lib.task.Task;
import rs.lib.Logger;
import rs.lib.util.InvalidatableData;

/**
 * Allows get, put, observe LocationEntity
 */

public class LocationEntityCache extends InvalidatableData<Map<String, LocationEntity>> {
    private static final String LOG_TAG = "LocationEntityCache";
    private static LocationEntityCache ourInstance;
    /**
     * Guards observeLocationInfoCollection so the collection listener is added at most once.
     */
    private boolean myObservingInfoCollection;
    /**
     * Runs when a save task finishes; if saves were requested meanwhile, starts exactly one new
     * task, so saves run one after another and many requests become a single follow-up.
     */
    private EventListener onSaveTaskFinish = new EventListener() {
        @Override
        @MainThread
        public void onEvent(Event e) {
            Logger.log(LOG_TAG, "onSaveTaskFinish()");
            Logger.log(LOG_TAG, "onEvent: save complete, time=" + (System.currentTimeMillis() - myRunningSaveTask.getStartMs()) + " ms");
            // Detaches this listener from the finished task so that task no longer holds it.
            myRunningSaveTask.onFinishSignal.remove(onSaveTaskFinish);
            if (myIsSavePending) {
                myIsSavePending = false;
                Logger.log(LOG_TAG, "restarting save task ...");
                // Takes only entities marked since the previous batch, because
                // getEntitiesForSaving clears the flag of each entity it returns.
                myRunningSaveTask = new SaveTask(getEntitiesForSaving());
                myRunningSaveTask.setName("myRunningSaveTask");
                myRunningSaveTask.onFinishSignal.add(onSaveTaskFinish);
                try {
                    myRunningSaveTask.start();
                }
                catch (OutOfMemoryError oome) {
                    Logger.reportError(LOG_TAG + ", myRunningSaveTask.start(), OutOfMemory");
                    // Clearing the field lets the next save() start a new task instead of only
                    // setting the pending flag.
                    myRunningSaveTask = null;
                }
                return;
            }

            myRunningSaveTask = null;
            Logger.log(LOG_TAG, "save finished");
        }
    };
    /**
     * Non-null exactly while a save task is running; save() checks it to avoid a second concurrent
     * task.
     */
    private Task myRunningSaveTask;
    /**
     * Several requests during one run collapse into this single flag, giving one rerun.
     */
    private boolean myIsSavePending;
    /**
     * One onChange listener per cached location id; putEntity asserts its size matches the entity
     * map.
     */
    private Map<String, EventListener> myInfoListeners = new HashMap<>();

    //set to false to disable that protection
    private boolean myIsMainThreadProtectionEnabled = true;
    /**
     * When false, onLocationInfoChanged returns before marking entities, and save() asserts and
     * returns.
     */
    private boolean myIsStoringToDbEnabled = true;


    private LocationEntityCache() {
        // Backing map handed to InvalidatableData and read back through getData.
        super(new ConcurrentHashMap<String, LocationEntity>());

    }

    /**
     * Replaces any earlier instance; before the first call geti returns null.
     */
    public static void init() {
        ourInstance = new LocationEntityCache();
    }

    public static LocationEntityCache geti() {
        return ourInstance;
    }

    @Override
    @MainThread
    protected void doValidate() {
        super.doValidate();
        // Each validation pass, reached after invalidate() in onLocationInfoChanged, either starts
        // a save or queues one.
        save();
    }

    @MainThread
    private void save() {
        Logger.log(LOG_TAG, "save()");
        RsUtil.assertTrue(myIsStoringToDbEnabled, "Storing disabled!");
        if (!myIsStoringToDbEnabled) {
            return;
        }
        if (!RsSystem.geti().mainThread.isCurrent()) {
            throw new RuntimeException("Not main thread");
        }
        // Example: change A starts task 1; changes B and C during task 1 only set the flag; when
        // task 1 finishes, one task 2 saves B and C together.
        if (myRunningSaveTask != null) {
            Logger.log(LOG_TAG, "save: Attemt to save while saving");
            myIsSavePending = true;
            return;
        }

        Logger.log(LOG_TAG, "saving...");
        myRunningSaveTask = new SaveTask(getEntitiesForSaving());
        myRunningSaveTask.setName("myRunningSaveTask");
        myRunningSaveTask.onFinishSignal.add(onSaveTaskFinish);
        try {
            myRunningSaveTask.start();
        }
        catch (OutOfMemoryError oome) {
            myRunningSaveTask = null;
        }
    }

    /**
     * Collects entities whose savePending is set and clears the flag as each is taken, so a marked
     * entity goes into one batch until it is marked again.
     */
    private List<LocationEntity> getEntitiesForSaving() {
        Map<String, LocationEntity> data = getData();

        List<LocationEntity> entities = new ArrayList<>();
        for (String locationId : data.keySet()) {
            LocationEntity entity = data.get(locationId);
            if (entity.savePending) {
                entities.add(entity);
                entity.savePending = false;
            }
        }
        return entities;
    }

    private void onLocationInfoAdded(LocationInfo info) {
        Logger.log(LOG_TAG, "onLocationInfoAdded: %s", info.getId());
        LocationEntity entity = getData().get(info.getId());
        // An info with no cached entity, or a new instance of a cached one, gets a fresh entity
        // keyed by the info id, so that putEntity moves the change listener to the new info.
        if (entity == null || entity.locationInfo != info) {
            entity = new LocationEntity();
            entity.locationId = info.getId();
        }
        entity.locationInfo = info;
        putEntity(entity);
    }

    /**
     * Call once
     */
    public void observeLocationInfoCollection() {
        if (myObservingInfoCollection) throw new IllegalStateException("Already observing");
        LocationInfoCollection info = LocationInfoCollection.geti();
        info.onInfoAdded.add(new TypedListener<LocationInfo>() {
            @Override
            public void onValue(LocationInfo value) {
                onLocationInfoAdded(value);
            }
        });
        myObservingInfoCollection = true;
    }

    /**
     * returns entity if cached
     */
    @Nullable
    @UiThread
    public LocationEntity getEntity(String locationId) {
        if (!RsSystem.geti().mainThread.isCurrent()) {
            throw new RuntimeException("Not main thread");
        }
        return getData().get(locationId);
    }

    /**
     * Deletes the database rows of the cached entities for the given ids on a worker task; ids
     * with no cached entity are skipped, and nothing starts when none match. The entities stay in
     * the cache map with their listeners.
     */
    public void removeEntitiesInDb(List<String> locationIds) {
        final List<LocationEntity> entities = new ArrayList<>(locationIds.size());
        for (int i = 0; i < locationIds.size(); i++) {
            LocationEntity entity = getData().get(locationIds.get(i));
            if (entity != null) {
                entities.add(entity);
            }
        }
        if (entities.isEmpty()) return;
        Logger.log("LocationEntityCache", "removeEntities: %d", entities.size());
        new WorkerTask<Object>() {
            @Override
            protected void doRun() {
                Logger.log("LocationEntityCache", "DeleteTask: run");
                // The DAO takes an array, so the captured list is copied into one on the worker
                // thread.
                final LocationEntity[] array = new LocationEntity[entities.size()];
                entities.toArray(array);
                LocationDatabaseHolder.geti().getDatabase().locationDao().deleteAll(array);
                Logger.log("LocationEntityCache", "DeleteTask: finished");
            }

        }.start();

    }


    /**
     * call in UI thread only
     */
    @UiThread
    public void putEntity(@NonNull final LocationEntity entity) {
        Logger.log(LOG_TAG, "putEntity: %s", entity.locationId);
        if (myIsMainThreadProtectionEnabled && !RsSystem.geti().mainThread.isCurrent()) {
            throw new RuntimeException("Not main thread");
        }
        Map<String, LocationEntity> data = getData();


        // Reference comparison: true only when the id is already cached but with a different
        // LocationInfo object. Re-putting an entity whose info is unchanged neither unsubscribes
        // nor subscribes; it only replaces the map value.
        boolean newInstaneOfInfo = data.containsKey(entity.locationId) && data.get(entity.locationId).locationInfo != entity.locationInfo;
        boolean needSubscribe = !data.containsKey(entity.locationId) || newInstaneOfInfo;
        if (newInstaneOfInfo) {
            // The old info's listener is removed so its changes no longer reach this cache once
            // the new info is tracked.
            EventListener oldListener = myInfoListeners.remove(entity.locationId);
            data.get(entity.locationId).locationInfo.onChange.remove(oldListener);
        }
        if (needSubscribe) {
            EventListener listener = new EventListener() {
                @Override
                public void onEvent(Event e) {
                    // Reads entity.locationInfo when the event fires, not when the listener was
                    // created.
                    onLocationInfoChanged(entity.locationInfo);
                }
            };
            myInfoListeners.put(entity.locationId, listener);
            entity.locationInfo.onChange.add(listener);
        }
        data.put(entity.locationId, entity);
        Logger.log(LOG_TAG, "putEntity: entities %d, info listeners count %d", data.size(), myInfoListeners.size());
        RsUtil.assertEquals(myInfoListeners.size(), data.size());
        if (!myIsStoringToDbEnabled) return;

    }

    private void onLocationInfoChanged(LocationInfo info) {
        if (myIsMainThreadProtectionEnabled && !RsSystem.geti().mainThread.isCurrent()) {
            throw new RuntimeException("Not main thread");
        }
        Logger.log(LOG_TAG, "onLocationInfoChanged: %s", info.getId());
        // The entity must already be cached, since the listener only exists after putEntity stored
        // it.
        LocationEntity entity = getData().get(info.getId());
        if (entity == null) {
            throw new IllegalStateException("Entity NOT present for " + info.getId());
        }
        entity.locationInfo = info;
        // The info is normally the same object here, so putEntity only stores the entity again
        // without changing listeners.
        putEntity(entity);
        if (!myIsStoringToDbEnabled) return;
        // Marks the entity for the next batch; invalidate() leads to doValidate and save().
        entity.savePending = true;
        invalidate();
    }

    /**
     * When false, putEntity and onLocationInfoChanged skip their thread check; getEntity and
     * save() still check.
     */
    public void setMainThreadProtectionEnabled(boolean mainThreadProtectionEnabled) {
        myIsMainThreadProtectionEnabled = mainThreadProtectionEnabled;
    }

    public void setStoringToDbEnabled(boolean storingToDbEnabled) {
        myIsStoringToDbEnabled = storingToDbEnabled;
    }

    /**
     * Worker task that inserts a fixed batch built on the main thread when the task was
     * constructed.
     */
    private class SaveTask extends WorkerTask<Object> {
        private final List<LocationEntity> myEntities;

        public SaveTask(List<LocationEntity> entities) {
            myEntities = entities;
        }

        @Override
        protected void doStart() {
            new TaskEvent("start")
                    .
                            setTarget(this);
            super.doStart();
        }

        @Override
        protected void doRun() {
            Logger.log(LOG_TAG, "SaveTask() start");
            Logger.log(LOG_TAG, "SaveTask() performSave: entities %d", myEntities.size());
            final LocationEntity[] array = new LocationEntity[myEntities.size()];
            myEntities.toArray(array);
            // The whole batch is written in one insertAll call.
            LocationDatabaseHolder.geti().getDatabase().locationDao().insertAll(array);
            Logger.log(LOG_TAG, "SaveTask() finish");
        }
    }


}
