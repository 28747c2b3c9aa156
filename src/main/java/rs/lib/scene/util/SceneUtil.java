package rs.lib.scene.util;

import rs.lib.display.Container;
import rs.lib.display.DisplayObject;

public class SceneUtil {
    /** True when the object is the container or lies inside it. */
    public static boolean contains(Container container, DisplayObject object) {
        // Walks up the parents; the container itself counts, a null object gives false.
        for (DisplayObject o = object; o != null; o = o.parent) {
            if (o == container) return true;
        }
        return false;
    }
}
