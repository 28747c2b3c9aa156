// Stand-in for android.support.v7.preference.PreferenceScreen (support preference library, not served here).
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

public final class PreferenceScreen extends PreferenceGroup {
    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
