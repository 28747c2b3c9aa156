package yo.host.ui.options;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose entries the screen fills in code.
 */
public class CustomListPreference extends ListPreference {

    /**
     * The constructor that takes an AttributeSet is what lets this preference be inflated from
     * XML.
     */
    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
