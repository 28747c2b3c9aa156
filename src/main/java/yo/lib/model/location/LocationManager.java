/*
 * Holds the recent and favorite location id lists, a fixed home id and a geo location info, read
 * from and written to JSON of the form {location: [{id}], home}. resolveId maps "#home" to the
 * fixed home, else the first favorite, else the collection's default, and normalizes other ids.
 * Reading JSON only marks the manager invalid; apply then fires one change event and clears the
 * mark, so several reads give one event. Location listens to that event to follow the home id.
 */
package yo.lib.model.location;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.lib.event.Event;
import rs.lib.event.Signal;

import yo.lib.model.location.geo.GeoLocationInfo;

/**
 * The user's locations: recent and favorite lists ({location: [{id}], home: id}), the fixed home and the geo location.
 */
public class LocationManager {
    public static final String ID_HOME = "#home";

    public Signal onChange = new Signal();
    private final List<String> myRecentIds = new ArrayList<>();
    private final List<String> myFavoriteIds = new ArrayList<>();
    private final GeoLocationInfo myGeoLocationInfo = new GeoLocationInfo();
    private String myFixedHomeId;
    private boolean myIsInvalid;

    public static String formatEarthCoordinate(double value) {
        // Locale.US keeps a dot as decimal separator; e.g. 51.75 gives "51.7500".
        return String.format(Locale.US, "%.4f", value);
    }

    public String getFixedHomeId() {
        return myFixedHomeId;
    }

    /** The fixed home, else the first favorite, else the default. */
    public String resolveHomeId() {
        if (myFixedHomeId != null) return myFixedHomeId;
        // With no fixed home, the first favorite stands in; e.g. favorites [a, b] resolve home to
        // a.
        if (!myFavoriteIds.isEmpty()) return myFavoriteIds.get(0);
        return LocationUtil.normalizeId(LocationInfoCollection.getDefaultId());
    }

    public String resolveId(String id) {
        if (ID_HOME.equals(id)) return resolveHomeId();
        return LocationUtil.normalizeId(id);
    }

    public GeoLocationInfo getGeoLocationInfo() {
        return myGeoLocationInfo;
    }

    public List<String> getRecentLocations() {
        // The list itself is returned, not a copy; edits through it don't mark the manager
        // invalid.
        return myRecentIds;
    }

    public List<String> getFavoriteLocations() {
        return myFavoriteIds;
    }

    public void invalidate() {
        // Only marks; listeners hear nothing until apply.
        myIsInvalid = true;
    }

    /** Tells the listeners when something changed since the last apply. */
    public void apply() {
        if (!myIsInvalid) return;
        myIsInvalid = false;
        onChange.dispatch(new Event("change"));
    }

    public void readRecentLocationsJson(JSONObject json) {
        readIds(json, myRecentIds);
    }

    /** Seeds the recent list from another list on a clean start; source names it (e.g. "favorites"). */
    public void readRecentLocationsJson(JSONObject json, String source) {
        readIds(json, myRecentIds);
    }

    public void readFavoriteLocationsJson(JSONObject json) {
        readIds(json, myFavoriteIds);
        // The fixed home is read only from the favorites JSON; a null json or a missing home
        // clears it.
        myFixedHomeId = json == null ? null : LocationUtil.normalizeId(json.optString("home", null));
    }

    public void writeRecentLocationsJson(JSONObject json) {
        writeIds(json, myRecentIds);
    }

    public void writeFavoriteLocationsJson(JSONObject json) {
        writeIds(json, myFavoriteIds);
        try {
            // putOpt leaves out home when no fixed home is set.
            json.putOpt("home", myFixedHomeId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void readIds(JSONObject json, List<String> ids) {
        // Replaces the list's content; a null json or a missing array leaves it empty.
        ids.clear();
        JSONArray list = json == null ? null : json.optJSONArray("location");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            String id = item == null ? null : LocationUtil.normalizeId(item.optString("id", null));
            // Items without a valid id are skipped and duplicates keep their first place; e.g. ids
            // [x, x, y] read as [x, y].
            if (id != null && !ids.contains(id)) ids.add(id);
        }
        // Invalidates even when nothing changed, so the next apply always fires.
        invalidate();
    }

    private void writeIds(JSONObject json, List<String> ids) {
        JSONArray list = new JSONArray();
        try {
            for (String id : ids) {
                // Writes ids in list order, each as {"id": id}.
                list.put(new JSONObject().put("id", id));
            }
            // Replaces any location array already in json.
            json.put("location", list);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
