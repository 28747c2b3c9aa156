// Stand-in for android.support.v7.preference.PreferenceCategory (support preference library, not served here): a titled section.
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceCategory extends PreferenceGroup {
    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
