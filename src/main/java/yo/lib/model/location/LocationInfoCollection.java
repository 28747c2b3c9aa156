/*
 * Keeps a process-wide map of LocationInfo objects keyed by id, seeded with two built-in locations
 * and reached through geti. put validates an entry, strips a leading "gn:" from its id, stores it
 * and notifies onInfoAdded listeners plus an "added" event. get converts the requested id with
 * LocationUtil.idToNumber before lookup. Map access is synchronized on the instance, except
 * getMap, which returns the backing map itself.
 */
package yo.lib.model.location;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rs.lib.Logger;
import rs.lib.event.Event;
import rs.lib.event.EventDispatcher;
import rs.lib.event.Signal;
import rs.lib.event.TypedSignal;

public class LocationInfoCollection extends EventDispatcher {

    public Signal onChange = new Signal();
    public TypedSignal<LocationInfo> onInfoAdded = new TypedSignal<LocationInfo>();

    private static LocationInfoCollection ourInstance;
    private Map<String, LocationInfo> myMap;

    public LocationInfoCollection() {
        // A second construction is logged as an error but still proceeds.
        if (ourInstance != null) Logger.error("LocationInfoCollection() called for the second time");
        myMap = new HashMap<String, LocationInfo>();
        put(LocationConstants.OXFORD_INFO);
        put(LocationConstants.SPB_INFO);
    }

    public synchronized void put(LocationInfo info) {
        if (info == null) throw new IllegalStateException("info is null");
        if (info.getServerInfo() == null) throw new IllegalStateException("ServerInfo is null");

        String id = info.getId();
        if (id == null) {
            throw new RuntimeException("id is null, info...\n" + info);
        }

        // For example, "gn:5128581" is stored under "5128581"; an id without the prefix is stored
        // as is, and a duplicate id replaces the earlier entry.
        if (id.indexOf("gn:") == 0) {
            id = id.substring(3);
        }
        myMap.put(id, info);
        Logger.info("LocationInfoCollection", "put: total count %d", myMap.size());

        onInfoAdded.dispatch(info);
        dispatchEvent(new Event("added"));
    }

    public synchronized LocationInfo get(String id) {
        if (id == null) return null;

        id = LocationUtil.idToNumber(id);
        return myMap.get(id);
    }

    public static synchronized void init() {
        // Replaces any existing instance, unlike geti, which creates one only when none exists.
        ourInstance = new LocationInfoCollection();
    }

    public static synchronized LocationInfoCollection geti() {
        if (ourInstance == null) {
            ourInstance = new LocationInfoCollection();
        }
        return ourInstance;
    }

    public Set<String> cloneCollectedIds() {
        synchronized (this) {
            Set<String> ids = new HashSet<String>();

            // The result is a new HashSet of normalized ids, so callers may change it without
            // touching the map.
            for(String id : myMap.keySet()) {
                String normalized = LocationUtil.normalizeId(id);
                ids.add(normalized);
            }

            return ids;
        }
    }

    /**
     * Fires onChange with no payload and without taking the lock.
     */
    public void apply() {
        onChange.dispatch(null);
    }

    public static synchronized String getDefaultId() {
        String result = "5128581";
        return result;
    }

    public Map<String, LocationInfo> getMap() {
        return myMap;
    }
}
