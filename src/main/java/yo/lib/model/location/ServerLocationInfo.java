/*
 * Holds the server's description of a place, read from one JSON node whose reference it keeps.
 * readServerNode copies the id, name, path, time zone, coordinates, season map, providers, station
 * and landscapes into fields. The station and provider setters act only when the new value differs
 * from the old one. They then write the value back into the same node, removing the key for null,
 * and set the invalid flag, which stays set until apply(). Edits are therefore visible both
 * through the getters and in the node, so reading that node again gives the edited values.
 */
package yo.lib.model.location;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.lib.astronomy.EarthPosition;

/**
 * What the server tells about a location (its "l" node, stored as the "server" node of a location).
 * The provider and station setters mark it invalid when they change something; apply() clears that.
 */
public class ServerLocationInfo {
    /**
     * The caller's node itself, not a copy; put() edits it in place.
     */
    private JSONObject myNode;
    private String myId;
    private String myName;
    private String myPath;
    private String myCityId;
    private String myDigest;
    private float myTimeZone;
    private EarthPosition myEarthPosition;
    private String mySeasonMap;
    private LandscapeItem[] myLandscapeItems;
    private StationInfo myStationInfo;
    private String myCurrentProviderId;
    private String myForecastProviderId;
    /**
     * Set only by the three setters on a real change; readServerNode leaves it as it is.
     */
    private boolean myIsInvalid;

    public ServerLocationInfo(JSONObject node) {
        readServerNode(node);
    }

    /**
     * May be called again with a new node; every field is overwritten, including landscapes, which
     * go back to null when the node has none.
     */
    public void readServerNode(JSONObject node) {
        myNode = node;
        // "123" and "gn:123" both become "gn:123"; an id with a non-digit after the prefix, or no
        // id, gives null.
        myId = LocationUtil.normalizeId(node.optString("id", null));
        myName = node.optString("name", null);
        myPath = node.optString("path", null);
        myCityId = node.optString("city", null);
        myDigest = node.optString("e_digest", null);
        // A missing zone reads as "0:00", so the offset is 0.
        myTimeZone = parseTimeZone(node.optString("e_time_zone", "0:00"));
        // Missing coordinates become 0, not NaN, so a node without them places the location at
        // latitude 0, longitude 0.
        myEarthPosition = new EarthPosition(node.optDouble("latitude", 0), node.optDouble("longitude", 0));
        mySeasonMap = node.optString("season_map", null);
        myCurrentProviderId = node.optString("currentProviderId", null);
        myForecastProviderId = node.optString("forecastProviderId", null);
        // The station is a node after a weather download, or "icao"/"icao_id" with "icao_name" from the server.
        myStationInfo = StationInfo.fromJson(node.optJSONObject("station"));
        // When the key "icao_id" is present its value is used, and "icao" is ignored.
        String icao = node.has("icao_id") ? node.optString("icao_id") : node.optString("icao", null);
        // A "station" node written by setStationInfo wins; the ICAO fallback always builds a
        // non-PWS station.
        if (myStationInfo == null && icao != null) myStationInfo = new StationInfo(icao, node.optString("icao_name", null), false);
        myLandscapeItems = null;
        JSONObject landscapes = node.optJSONObject("landscapes");
        JSONArray list = landscapes != null ? landscapes.optJSONArray("l") : null;
        if (list != null) {
            myLandscapeItems = new LandscapeItem[list.length()];
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                // A landscape without "v" gets version 1.
                myLandscapeItems[i] = new LandscapeItem(item.optString("id"), item.optString("name", null), item.optInt("v", 1));
            }
        }
    }

    /** "-5:00" or "05:30" gives hours. */
    private static float parseTimeZone(String text) {
        // Only a leading minus makes the result negative; any other minus or plus signs are
        // removed before splitting.
        boolean negative = text.startsWith("-");
        String[] parts = text.replace("-", "").replace("+", "").split(":");
        // "-5:30" gives parts ["5", "30"], so hours = 5 + 30/60 = 5.5, returned as -5.5; "3" gives
        // 3. A non-numeric part throws NumberFormatException.
        float hours = Integer.parseInt(parts[0].trim()) + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) / 60f : 0);
        return negative ? -hours : hours;
    }

    public JSONObject getNode() {
        return myNode;
    }

    public String getId() {
        return myId;
    }

    public String getName() {
        return myName;
    }

    public String getPath() {
        return myPath;
    }

    public String getCityId() {
        return myCityId;
    }

    public String getDigest() {
        return myDigest;
    }

    public float getTimeZone() {
        return myTimeZone;
    }

    public EarthPosition getEarthPosition() {
        return myEarthPosition;
    }

    public String getSeasonMap() {
        return mySeasonMap;
    }

    public LandscapeItem[] getLandscapeItems() {
        return myLandscapeItems;
    }

    public StationInfo getStationInfo() {
        return myStationInfo;
    }

    public void setStationInfo(StationInfo stationInfo) {
        // An equal station, or null when there is none, returns early without touching the flag or
        // the node.
        if (stationInfo == null ? myStationInfo == null : stationInfo.equals(myStationInfo)) return;
        myStationInfo = stationInfo;
        myIsInvalid = true;
        // Stored as a "station" node so that a later readServerNode of this node finds it before
        // the ICAO fallback.
        put("station", stationInfo == null ? null : stationInfo.toJson());
    }

    public String getCurrentProviderId() {
        return myCurrentProviderId;
    }

    public void setCurrentProviderId(String providerId) {
        if (providerId == null ? myCurrentProviderId == null : providerId.equals(myCurrentProviderId)) return;
        myCurrentProviderId = providerId;
        myIsInvalid = true;
        put("currentProviderId", providerId);
    }

    public String getForecastProviderId() {
        return myForecastProviderId;
    }

    public void setForecastProviderId(String providerId) {
        if (providerId == null ? myForecastProviderId == null : providerId.equals(myForecastProviderId)) return;
        myForecastProviderId = providerId;
        myIsInvalid = true;
        put("forecastProviderId", providerId);
    }

    /**
     * A null value removes the key instead of storing null; the checked JSON exception is rethrown
     * unchecked.
     */
    private void put(String key, Object value) {
        try {
            if (value == null) myNode.remove(key);
            else myNode.put(key, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isInvalid() {
        return myIsInvalid;
    }

    /**
     * Only clears the flag; nothing is notified.
     */
    public void apply() {
        myIsInvalid = false;
    }

    public String toString() {
        return String.valueOf(myNode);
    }

    public static class LandscapeItem {
        public String shortId;
        public String name;
        public int version;

        public LandscapeItem(String shortId, String name, int version) {
            this.shortId = shortId;
            this.name = name;
            this.version = version;
        }

        /** Items are the same landscape when their short ids match, whatever the version. */
        public boolean equals(Object o) {
            // Name and version are ignored, so a newer version of the same landscape counts as
            // equal; hashCode uses the same short id to agree with this.
            return o instanceof LandscapeItem && shortId.equals(((LandscapeItem) o).shortId);
        }

        public int hashCode() {
            return shortId.hashCode();
        }
    }
}
