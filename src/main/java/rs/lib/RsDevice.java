/*
 * Reads device facts from the context's configuration into static fields that other code reads
 * directly. Until init runs, the fields keep their defaults: a touch screen, an 8-pixel slop and a
 * zero screen width.
 */
package rs.lib;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

/**
 * Facts about the device, read once at start by {@link #init(Context)}.
 */
public class RsDevice {
    public static boolean isTv = false;
    public static boolean isTablet = false;
    public static boolean isTouch = true;
    public static boolean isCompactScreen = false;
    public static float touchSlop = 8;
    public static float screenWidth = 0;
    public static float dragThreshold = 8;

    public static void init(Context context) {
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UI mode service counts as not a TV.
        isTv = uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        // A smallest width of 600 dp or more is a tablet and under 360 dp is compact, so 360 to
        // 599 dp is neither.
        isTablet = config.smallestScreenWidthDp >= 600;
        isTouch = config.touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
        isCompactScreen = config.smallestScreenWidthDp < 360;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The drag threshold starts equal to the scaled touch slop.
        dragThreshold = touchSlop;
        screenWidth = metrics.widthPixels;
    }
}
