package rs.lib.view.util;

import rs.lib.display.DisplayObject;
import rs.lib.geom.Point;

public class DisplayUtil {
    public static void setSize(DisplayObject object, float width, float height) {
        object.setSize(width, height);
    }

    /** Stage point to the object's coordinates; in and out may be the same point. */
    public static void globalToLocal(DisplayObject object, Point in, Point out) {
        // Each coordinate reads only its own input, so in and out may be one point; only offsets
        // apply.
        out.x = in.x - object.getGlobalX();
        out.y = in.y - object.getGlobalY();
    }
}
