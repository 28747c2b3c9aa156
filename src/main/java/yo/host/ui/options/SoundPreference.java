/*
 * A preference shown as a seek bar from 0 to 100 whose value is held in memory and written to the
 * preferences only by save. The bar and the value stay in step both ways: user drags pass through
 * the change listener into setValue, and notifyChanged pushes the value back into the bar.
 */
package yo.host.ui.options;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A volume slider from 0 to 100.
 */
public class SoundPreference extends Preference {
    private int myValue;
    private SeekBar mySeekBar;

    public SoundPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValue() {
        return myValue;
    }

    public void setValue(int percent) {
        // Clamps into 0..100, e.g. 150 becomes 100 and -5 becomes 0.
        myValue = Math.max(0, Math.min(100, percent));
        notifyChanged();
    }

    /** Keeps the value in the preferences file too. */
    public void save() {
        persistInt(myValue);
    }

    @Override
    public CharSequence getSummary() {
        return myValue + "%";
    }

    @Override
    protected View onCreateWidget() {
        mySeekBar = new SeekBar(getContext());
        mySeekBar.setMax(100);
        mySeekBar.setLayoutParams(new LinearLayout.LayoutParams((int) (160 * getContext().getResources().getDisplayMetrics().density),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count, and the change listener may veto them; the setProgress
                // calls from notifyChanged arrive with fromUser false and are ignored here.
                if (fromUser && callChangeListener(progress)) {
                    setValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return mySeekBar;
    }

    @Override
    protected void notifyChanged() {
        super.notifyChanged();
        // Does nothing before the widget exists, and skips setProgress when the bar already shows
        // the value.
        if (mySeekBar != null && mySeekBar.getProgress() != myValue) mySeekBar.setProgress(myValue);
    }
}
