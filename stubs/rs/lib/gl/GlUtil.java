// Stand-in for the GL frame read-back: the stand-in renderer draws nothing, so a frame reads back as a blank bitmap.
package rs.lib.gl;

import android.graphics.Bitmap;

public class GlUtil {
    /** Reads the frame's pixels. The stand-in renderer draws nothing, so the bitmap is blank. */
    public static Bitmap readBitmap(int x, int y, int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
