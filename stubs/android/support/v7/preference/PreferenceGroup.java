// Stand-in for android.support.v7.preference.PreferenceGroup (support preference library, not served here).
package android.support.v7.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceGroup extends Preference {
    private final List<Preference> myPreferences = new ArrayList<>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library's group returns true without adding a preference it already holds. This stub
     * appends that preference a second time.
     */
    public boolean addPreference(Preference preference) {
        myPreferences.add(preference);
        preference.myParent = this;
        return true;
    }

    Preference removeFirst() {
        Preference preference = myPreferences.remove(0);
        preference.myParent = null;
        return preference;
    }

    public int getPreferenceCount() {
        return myPreferences.size();
    }

    public Preference getPreference(int index) {
        return myPreferences.get(index);
    }

    /** This group or a preference inside it, by key; null if none. */
    public Preference findPreference(CharSequence key) {
        if (TextUtils.equals(getKey(), key)) return this;
        for (Preference preference : myPreferences) {
            if (preference instanceof PreferenceGroup) {
                Preference found = ((PreferenceGroup) preference).findPreference(key);
                if (found != null) return found;
            } else if (TextUtils.equals(preference.getKey(), key)) {
                return preference;
            }
        }
        return null;
    }

    @Override
    void updateVisibility() {
        super.updateVisibility();
        for (Preference preference : myPreferences) {
            preference.updateVisibility();
        }
    }
}
