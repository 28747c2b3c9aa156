/*
 * Builds its content in code: a vertical, centred stack of a spinner and a white text label whose
 * text setText changes.
 */
package yo.lib.skyeraser.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A full-screen wait overlay: a spinner with a text under it.
 */
public class ProgressView extends LinearLayout {
    private final TextView myText;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Being clickable, the overlay consumes touches so they do not reach the views beneath it.
        setClickable(true);
        addView(new ProgressBar(context));
        myText = new TextView(context);
        myText.setGravity(Gravity.CENTER);
        // Opaque white, given as ARGB.
        myText.setTextColor(0xffffffff);
        addView(myText);
    }

    public void setText(CharSequence text) {
        myText.setText(text);
    }
}
