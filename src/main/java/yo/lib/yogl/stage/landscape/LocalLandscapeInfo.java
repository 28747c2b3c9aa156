/*
 * Keeps per-device state for one landscape and saves it as the JSON object that LandscapeInfo
 * writes under "local". Orientation infos are made lazily by getOrientationInfo and each may carry
 * a saved transform; writeJson stores only those that have one, under the keys "1" and "2".
 */
package yo.lib.yogl.stage.landscape;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What this device keeps about a landscape: new/notified/reload flags, the unlock time and the transform
 * per screen orientation (1 = portrait, 2 = landscape).
 */
public class LocalLandscapeInfo {

    public static class OrientationInfo {
        public LandscapeTransform transform;
    }

    private final String myId;
    private boolean myIsNew;
    /**
     * Starts true and reads back as true when the key is missing, so it is false only when set or
     * saved that way.
     */
    private boolean myIsNotified = true;
    private boolean myIsReloadPending;
    private long myUnlockTimestamp;
    // Indexed by orientation; 0 is unused.
    private final OrientationInfo[] myOrientationInfos = new OrientationInfo[3];

    public LocalLandscapeInfo(String landscapeId) {
        myId = landscapeId;
    }

    public String getId() {
        return myId;
    }

    public boolean isNew() {
        return myIsNew;
    }

    public void setNew(boolean value) {
        myIsNew = value;
    }

    public void setNotified(boolean value) {
        myIsNotified = value;
    }

    public void setReloadPending(boolean value) {
        myIsReloadPending = value;
    }

    public long getUnlockTimestamp() {
        return myUnlockTimestamp;
    }

    public void setUnlockTimestamp(long value) {
        myUnlockTimestamp = value;
    }

    /**
     * Valid orientations are 0 to 2; any other index throws ArrayIndexOutOfBoundsException. The
     * first call for an orientation creates its info, whose transform stays null until set.
     */
    public synchronized OrientationInfo getOrientationInfo(int orientation) {
        if (myOrientationInfos[orientation] == null) {
            myOrientationInfos[orientation] = new OrientationInfo();
        }
        return myOrientationInfos[orientation];
    }

    void readJson(JSONObject json) {
        myIsNew = json.optBoolean("new", false);
        myIsNotified = json.optBoolean("notified", true);
        myIsReloadPending = json.optBoolean("reloadPending", false);
        myUnlockTimestamp = json.optLong("unlockTimestamp", 0);
        JSONObject orientations = json.optJSONObject("orientation");
        // A missing orientation object skips the loop; orientations absent from the JSON keep
        // whatever info they had.
        for (int orientation = 1; orientation <= 2 && orientations != null; orientation++) {
            JSONObject t = orientations.optJSONObject("" + orientation);
            if (t != null) {
                // A fresh transform replaces any earlier one rather than being read into it.
                getOrientationInfo(orientation).transform = new LandscapeTransform();
                getOrientationInfo(orientation).transform.readJson(t);
            }
        }
    }

    synchronized JSONObject writeJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("new", myIsNew);
        json.put("notified", myIsNotified);
        json.put("reloadPending", myIsReloadPending);
        json.put("unlockTimestamp", myUnlockTimestamp);
        JSONObject orientations = new JSONObject();
        for (int orientation = 1; orientation <= 2; orientation++) {
            OrientationInfo info = myOrientationInfos[orientation];
            if (info != null && info.transform != null) {
                orientations.put("" + orientation, info.transform.writeJson());
            }
        }
        // Written even when empty, so saved JSON has the key in every case.
        json.put("orientation", orientations);
        return json;
    }
}
