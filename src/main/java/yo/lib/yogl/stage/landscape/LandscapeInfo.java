/*
 * Holds a landscape's id, an optional manifest and optional per-device local info, and moves them
 * to and from JSON for LandscapeInfoCollection. The id alone decides the kind: an "http" prefix
 * marks a server landscape and a file path marks a user one.
 */
package yo.lib.yogl.stage.landscape;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.util.UriUtil;

/**
 * A landscape known to the app. Its id is a bundled id, a server url ("http...") or, for a landscape the user
 * made from a photo, its file ("file://..." or an absolute path).
 */
public class LandscapeInfo {
    private final String myId;
    private LandscapeManifest myManifest;
    private LocalLandscapeInfo myLocalInfo;

    public LandscapeInfo(String id) {
        myId = id;
    }

    public LandscapeInfo(Uri uri) {
        this(uri.toString());
    }

    public String getId() {
        return myId;
    }

    public boolean isServerLandscape() {
        // The prefix test also matches https ids.
        return myId.startsWith("http");
    }

    public boolean isUserLandscape() {
        return getLocalPath() != null;
    }

    /**
     * The file of a user landscape, null for other landscapes.
     */
    public String getLocalPath() {
        if (UriUtil.isFileUri(myId)) {
            return myId.substring("file://".length());
        }
        return myId.startsWith("/") ? myId : null;
    }

    public LandscapeManifest getManifest() {
        return myManifest;
    }

    public void setManifest(LandscapeManifest manifest) {
        myManifest = manifest;
    }

    public boolean hasManifest() {
        return myManifest != null;
    }

    public LocalLandscapeInfo getLocalInfo() {
        return myLocalInfo;
    }

    public void setLocalInfo(LocalLandscapeInfo localInfo) {
        myLocalInfo = localInfo;
    }

    /**
     * Created on first request and kept; synchronized so concurrent callers get the same instance.
     */
    public synchronized LocalLandscapeInfo requestLocalInfo() {
        if (myLocalInfo == null) {
            myLocalInfo = new LocalLandscapeInfo(myId);
        }
        return myLocalInfo;
    }

    /**
     * The id is not read here, since the caller constructs the info with it. A manifest is
     * replaced only when the JSON has one, and local data is merged into the existing local info.
     */
    void readJson(JSONObject json) {
        JSONObject manifest = json.optJSONObject("manifest");
        if (manifest != null) {
            myManifest = new LandscapeManifest(manifest.optString("name", null), manifest.optString("type", null));
        }
        JSONObject local = json.optJSONObject("local");
        if (local != null) {
            requestLocalInfo().readJson(local);
        }
    }

    /**
     * Writes the id in every case and the manifest and local parts only when set, the shape
     * readJson reads back.
     */
    JSONObject writeJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", myId);
        if (myManifest != null) {
            JSONObject manifest = new JSONObject();
            manifest.put("name", myManifest.getName());
            manifest.put("type", myManifest.getType());
            json.put("manifest", manifest);
        }
        if (myLocalInfo != null) {
            json.put("local", myLocalInfo.writeJson());
        }
        return json;
    }
}
