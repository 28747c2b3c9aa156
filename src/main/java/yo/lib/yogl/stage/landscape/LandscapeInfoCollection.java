/*
 * A process-wide singleton map from landscape id to LandscapeInfo that also loads and saves the
 * whole set as a JSON array. The LinkedHashMap keeps insertion order, so getAll and writeJson list
 * infos in the order they were first added, and YoStage falls back to the first of them. Once
 * enableMainThreadProtection is called, put, remove and dispatchLocalInfoChange throw unless run
 * on the main thread; readJson is not checked.
 */
package yo.lib.yogl.stage.landscape;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rs.lib.Logger;
import rs.lib.event.Signal;

/**
 * All landscapes known to the app, by id. onLocalInfoChange tells that local info was changed and should be
 * saved.
 */
public class LandscapeInfoCollection {
    private static LandscapeInfoCollection ourInstance;

    /**
     * Starts with a fresh instance (each app start).
     */
    public static synchronized void init() {
        // Replaces any earlier instance, dropping its infos and any listeners added to its signal.
        ourInstance = new LandscapeInfoCollection();
    }

    public static synchronized LandscapeInfoCollection geti() {
        if (ourInstance == null) {
            ourInstance = new LandscapeInfoCollection();
        }
        return ourInstance;
    }

    public Signal onLocalInfoChange = new Signal();

    private final Map<String, LandscapeInfo> myMap = new LinkedHashMap<>();
    private boolean myIsMainThreadProtected;

    public synchronized LandscapeInfo get(String id) {
        return myMap.get(id);
    }

    public synchronized List<LandscapeInfo> getAll() {
        // Returns a copy, so callers may iterate it while the map changes.
        return new ArrayList<>(myMap.values());
    }

    public synchronized void put(LandscapeInfo info) {
        checkThread();
        // An info whose id is already present replaces the old one and keeps its place in the
        // order.
        myMap.put(info.getId(), info);
    }

    public synchronized void remove(String id) {
        checkThread();
        myMap.remove(id);
    }

    public void dispatchLocalInfoChange() {
        checkThread();
        onLocalInfoChange.dispatch(null);
    }

    /**
     * From now on changes are accepted on the main thread only.
     */
    public void enableMainThreadProtection() {
        myIsMainThreadProtected = true;
    }

    private void checkThread() {
        if (myIsMainThreadProtected && Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Not main thread");
        }
    }

    public synchronized void readJson(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // Entries that are not objects or have no id are skipped.
            String id = json != null ? json.optString("id", null) : null;
            if (id == null) {
                continue;
            }
            // Existing infos are updated in place, so references held elsewhere see the loaded
            // data.
            LandscapeInfo info = myMap.get(id);
            if (info == null) {
                info = new LandscapeInfo(id);
                myMap.put(id, info);
            }
            info.readJson(json);
        }
    }

    public synchronized void writeJson(JSONArray array) {
        for (LandscapeInfo info : myMap.values()) {
            try {
                array.put(info.writeJson());
            } catch (JSONException e) {
                // A failing info is logged and left out; the rest are still written.
                Logger.log("LandscapeInfoCollection.writeJson: " + e);
            }
        }
    }
}
