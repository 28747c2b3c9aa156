package yo.host.ui.landscape.thumbnail;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The edge of the square landscape thumbnails: about a third of the screen's short side, at most 160 dp.
 */
public class LandscapeSizeCalculator {

    public static int getThumbnailSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Example: a 1080 px short side at density 3 gives min(327, 480) = 327 px.
        return Math.min(Math.round(shortSide / 3.3f), Math.round(160 * metrics.density));
    }
}
