package yo.lib.yogl.stage.landscape;

import rs.lib.Logger;

import yo.host.options.debugsettings.LandscapeTimestamps;

/**
 * The landscape on the stage: its info and its current pan and zoom. Loading it gives an info without a
 * manifest the manifest its id implies, and stamps the use of a downloaded one.
 */
public class Landscape {
    public LandscapeInfo info;
    private final LandscapeTransform myTransform = new LandscapeTransform();

    public Landscape(LandscapeInfo info) {
        this.info = info;
        if (!info.hasManifest()) {
            String id = info.getId();
            boolean picture = info.isServerLandscape() || info.isUserLandscape();
            String name = id.substring(id.lastIndexOf(picture ? '/' : '.') + 1);
            info.setManifest(new LandscapeManifest(name, picture ? LandscapeManifest.TYPE_PICTURE : LandscapeManifest.TYPE_CLASSIC));
        }
        if (info.isServerLandscape()) {
            // Stamped on each use: OptionsLoader deletes an unused download some days after its last use.
            LandscapeTimestamps.set(info.getId(), System.currentTimeMillis());
        }
    }

    public LandscapeTransform getTransform() {
        return myTransform;
    }

    public float getZoom() {
        return myTransform.zoom;
    }

    /**
     * Zooms about the focus point, which stays where it is on screen; the zoom never goes below 1.
     */
    public void setZoom(float zoom, float focusX, float focusY) {
        zoom = Math.max(1, zoom);
        // Example: zooming from 1 to 2 with focus 100 and pan 0 gives k = 2 and pan 100 - 100 * 2
        // = -100, so the content under x 100 stays there.
        float k = zoom / myTransform.zoom;
        myTransform.panX = focusX - (focusX - myTransform.panX) * k;
        myTransform.panY = focusY - (focusY - myTransform.panY) * k;
        myTransform.zoom = zoom;
    }

    public void shiftPan(float dx, float dy) {
        myTransform.panX += dx;
        myTransform.panY += dy;
    }

    /**
     * Restores the transform saved for the orientation (1 portrait, 2 landscape), or the initial one.
     */
    public void setOrientation(int orientation) {
        LocalLandscapeInfo localInfo = info.getLocalInfo();
        // getOrientationInfo creates the slot on first use. Only 0 to 2 are valid indexes; any
        // other value throws.
        LandscapeTransform saved = localInfo != null ? localInfo.getOrientationInfo(orientation).transform : null;
        // Copies the values, so later pans and zooms leave the saved transform unchanged.
        myTransform.assign(saved != null ? saved : new LandscapeTransform());
    }

    public void specialEvent(String name) {
        Logger.log("Landscape.specialEvent: " + name);
    }
}
