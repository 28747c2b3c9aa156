package yo.lib.model.location;

import org.json.JSONObject;

import rs.lib.astronomy.EarthPosition;
import rs.lib.event.ObjectEvent;
import rs.lib.event.Signal;

import yo.lib.model.location.climate.SeasonMap;

/**
 * A location as the app keeps it: the server's info plus the user's choices (landscape, station, name).
 * JSON: {"landscape", "name", "seasonId", "station": {...}, "server": {...}}.
 */
public class LocationInfo {
    /** CIS country geoname ids (first part of the server path); they celebrate the Eastern Easter. */
    private static final String[] CIS_COUNTRY_IDS = {"2017370", "690791", "630336", "1522867", "617790", "174982", "1527747", "1220409", "1218197", "1512440"};

    public Signal onChange = new Signal();
    private ServerLocationInfo myServerInfo;
    private String myLandscapeId;
    private String myName;
    private String mySeasonId;
    private StationInfo myStationInfo;
    private SeasonMap mySeasonMap;
    private LocationInfoDelta myDelta;

    public LocationInfo(ServerLocationInfo serverInfo) {
        myServerInfo = serverInfo;
    }

    /** False when the JSON has no server node with a valid id. */
    public boolean readJson(JSONObject json) {
        JSONObject server = json.optJSONObject("server");
        // A rejected JSON leaves every field unchanged.
        if (server == null || LocationUtil.normalizeId(server.optString("id", null)) == null) return false;
        // The existing server object is reused, so holders of getServerInfo() see the new data.
        if (myServerInfo == null) myServerInfo = new ServerLocationInfo(server);
        else myServerInfo.readServerNode(server);
        // The cached season map is dropped so that it is rebuilt from the new server node.
        mySeasonMap = null;
        myLandscapeId = json.optString("landscape", null);
        myName = json.optString("name", null);
        mySeasonId = json.optString("seasonId", null);
        myStationInfo = StationInfo.fromJson(json.optJSONObject("station"));
        return true;
    }

    public JSONObject writeJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so unset choices stay absent and read back as null.
            json.putOpt("landscape", myLandscapeId);
            json.putOpt("name", myName);
            json.putOpt("seasonId", mySeasonId);
            if (myStationInfo != null) json.put("station", myStationInfo.toJson());
            // A server info is required here, and readJson() treats it as mandatory.
            json.put("server", myServerInfo.getNode());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return json;
    }

    public String getId() {
        return myServerInfo == null ? null : myServerInfo.getId();
    }

    public ServerLocationInfo getServerInfo() {
        return myServerInfo;
    }

    public LocationInfoDelta requestDelta() {
        if (myDelta == null) myDelta = new LocationInfoDelta();
        return myDelta;
    }

    public void apply() {
        LocationInfoDelta delta = myDelta;
        if (delta == null) return;
        myDelta = null;
        // The season map comes from the server node, so it is rebuilt after an all or server
        // change.
        if (delta.all || delta.server) mySeasonMap = null;
        onChange.dispatch(new ObjectEvent("change", delta));
    }

    public String getLandscapeId() {
        return myLandscapeId;
    }

    public void setLandscapeId(String landscapeId) {
        if (landscapeId == null ? myLandscapeId == null : landscapeId.equals(myLandscapeId)) return;
        myLandscapeId = landscapeId;
        // This only marks the delta, so callers must call apply() to notify listeners.
        requestDelta().landscape = true;
    }

    /** The landscape shown for the location: its own one, "#global" for the default, or null when none was chosen. */
    public String resolveLandscapeId() {
        return myLandscapeId;
    }

    /** The station the user chose, null for the server's choice. */
    public StationInfo getStationInfo() {
        return myStationInfo;
    }

    public boolean hasName() {
        return myName != null;
    }

    public String getName() {
        // A name the user chose overrides the server's name.
        return myName != null ? myName : myServerInfo.getName();
    }

    public String formatTitle() {
        String name = getName();
        // Without any name, the title falls back to the id.
        return name != null ? name : getId();
    }

    /** A season forced for this location, or null. */
    public String getSeasonId() {
        return mySeasonId;
    }

    public float getTimeZone() {
        return myServerInfo.getTimeZone();
    }

    public EarthPosition getEarthPosition() {
        return myServerInfo.getEarthPosition();
    }

    public SeasonMap getSeasonMap() {
        if (mySeasonMap == null) mySeasonMap = new SeasonMap(myServerInfo.getSeasonMap());
        return mySeasonMap;
    }

    public boolean isCis() {
        String path = myServerInfo.getPath();
        if (path == null) return false;
        // The country is the first path part: "2017370/536203/498817" gives "2017370".
        String country = path.split("/")[0];
        for (String id : CIS_COUNTRY_IDS) {
            if (id.equals(country)) return true;
        }
        return false;
    }

    public String toString() {
        return writeJson().toString();
    }
}
