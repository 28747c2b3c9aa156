/*
 * An immutable weather station with an id, an optional name and a PWS flag, which converts to and
 * from a JSON node of the same shape.
 */
package yo.lib.model.location;

import org.json.JSONObject;

/**
 * A weather station: an airport (METAR) or a personal weather station (PWS).
 */
public class StationInfo {
    private final String myId;
    private final String myName;
    private final boolean myIsPws;

    public StationInfo(String id, String name, boolean pws) {
        myId = id;
        myName = name;
        myIsPws = pws;
    }

    public static StationInfo fromJson(JSONObject node) {
        // A node without "id" is taken as no station.
        if (node == null || !node.has("id")) return null;
        // A missing "pws" reads as false and a missing name as null.
        return new StationInfo(node.optString("id"), node.optString("name", null), node.optBoolean("pws"));
    }

    public JSONObject toJson() {
        JSONObject node = new JSONObject();
        try {
            node.put("id", myId);
            // putOpt leaves out a null name, and fromJson reads that back as null.
            node.putOpt("name", myName);
            // Written only when true; fromJson reads a missing key as false, so the round trip
            // keeps the flag.
            if (myIsPws) node.put("pws", true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return node;
    }

    public String getId() {
        return myId;
    }

    /** The id without its provider prefix, e.g. "pws:KNYC12" gives "KNYC12". */
    public String getCleanId() {
        // Only the first colon counts: "a:b:c" gives "b:c".
        int i = myId.indexOf(':');
        return i == -1 ? myId : myId.substring(i + 1);
    }

    public String getName() {
        return myName;
    }

    public boolean isPws() {
        return myIsPws;
    }

    public boolean equals(Object o) {
        // Compares the "id name" text plus the PWS flag, so a different name makes stations
        // unequal even with the same id.
        return o instanceof StationInfo && toString().equals(o.toString()) && myIsPws == ((StationInfo) o).myIsPws;
    }

    public int hashCode() {
        return myId.hashCode();
    }

    public String toString() {
        return myId + " " + myName;
    }
}
