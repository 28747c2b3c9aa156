/*
 * Lists the bundled landscapes as id and display-name pairs and turns an entry into a
 * LandscapeInfo whose manifest has the classic type and the entry's name.
 */
package yo.lib.yogl.bundle;

import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeManifest;

/**
 * The drawn landscapes that ship with the app.
 */
public class BundledLandscapes {

    public static class Entry {
        public final String id;
        public final String name;

        public Entry(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Ids are dot-separated names; Landscape derives a name from the part after the last dot only
     * for an info without a manifest, and createInfo sets one.
     */
    public static Entry[] entries = new Entry[] {
            new Entry("yo.landscape.village", "Village"),
            new Entry("yo.landscape.town", "Town"),
            new Entry("yo.landscape.valley", "Valley"),
            new Entry("yo.landscape.oriental", "Oriental"),
            new Entry("yo.landscape.seaside", "Seaside")
    };

    /**
     * The info of a bundled landscape; its files would be under dir.
     */
    public static LandscapeInfo createInfo(String dir, Entry entry) {
        // Builds a fresh info on each call; it is not added to LandscapeInfoCollection here.
        LandscapeInfo info = new LandscapeInfo(entry.id);
        info.setManifest(new LandscapeManifest(entry.name, LandscapeManifest.TYPE_CLASSIC));
        return info;
    }
}
