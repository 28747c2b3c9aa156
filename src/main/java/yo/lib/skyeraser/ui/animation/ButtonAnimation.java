/*
 * Scales the given view up by 15% and back on both axes at once over 600 ms.
 */
package yo.lib.skyeraser.ui.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * A short pulse that draws attention to a button.
 */
public class ButtonAnimation {
    private final View myView;

    public ButtonAnimation(View view) {
        myView = view;
    }

    public void start() {
        // A new AnimatorSet is built on each start, so repeated calls start separate animations on
        // the same view.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(myView, "scaleX", 1f, 1.15f, 1f),
                ObjectAnimator.ofFloat(myView, "scaleY", 1f, 1.15f, 1f));
        set.setDuration(600);
        set.start();
    }
}
