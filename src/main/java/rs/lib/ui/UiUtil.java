package rs.lib.ui;

import android.app.Activity;
import android.view.View;

import rs.lib.locale.RsLocale;

public class UiUtil {
    /** Lays the screen's root view out right-to-left for an RTL language. */
    public static void initLayout(Activity activity, View view) {
        // The direction is read at this call; a later change to RsLocale.isRtl needs another call.
        view.setLayoutDirection(RsLocale.isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }
}
