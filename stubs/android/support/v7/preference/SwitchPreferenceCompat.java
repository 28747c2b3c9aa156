// Stand-in for android.support.v7.preference.SwitchPreferenceCompat (support preference library, not served here): an on/off row.
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

public class SwitchPreferenceCompat extends Preference {
    private boolean myChecked;
    private Switch mySwitch;

    public SwitchPreferenceCompat(Context context) {
        this(context, null);
    }

    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSetInitialValue(String defaultValue) {
        myChecked = Boolean.parseBoolean(defaultValue);
    }

    public boolean isChecked() {
        return myChecked;
    }

    /**
     * The library's setChecked also persists the value and notifies listeners only when the value
     * changes. This stub keeps the value in memory only and notifies on every call.
     */
    public void setChecked(boolean checked) {
        myChecked = checked;
        notifyChanged();
    }

    @Override
    protected void onClick() {
        boolean value = !myChecked;
        if (callChangeListener(value)) {
            setChecked(value);
        }
    }

    @Override
    protected View onCreateWidget() {
        mySwitch = new Switch(getContext());
        mySwitch.setClickable(false);
        mySwitch.setFocusable(false);
        return mySwitch;
    }

    @Override
    protected void notifyChanged() {
        super.notifyChanged();
        if (mySwitch != null) mySwitch.setChecked(myChecked);
    }
}
