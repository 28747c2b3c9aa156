package rs.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
    // {width, height} of the display in pixels.
    public static int[] getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sizes of the current orientation; width and height swap on rotation.
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }
}
