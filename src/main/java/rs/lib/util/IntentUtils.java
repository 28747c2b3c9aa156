/*
 * Checks whether some activity can receive an intent.
 */
package rs.lib.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {
    public static boolean canHandle(Context context, Intent intent) {
        // resolveActivity gives null when no activity matches.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
