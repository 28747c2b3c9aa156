package rs.lib.ui.controls;

import rs.lib.animation.Tween;
import rs.lib.animation.TweenEvent;
import rs.lib.animation.TweenListener;
import rs.lib.ui.skins.PressableSkin;

/** A pressable control around a layout container; its skin shows the pressed state. */
public class PressableControl extends Control {
    private static final long FADE_DURATION = 300;
    protected boolean myIsPressed;
    private Tween myAlphaTween;

    public PressableControl(LayoutContainer content) {
        setContent(content);
    }

    public boolean isPressed() {
        return myIsPressed;
    }

    public void setPressed(boolean value) {
        if (myIsPressed == value) return;
        myIsPressed = value;
        // Only a PressableSkin shows the pressed state.
        if (mySkin instanceof PressableSkin) ((PressableSkin) mySkin).setPressed(value);
    }

    /** True while the last touch point on the stage is over this control. */
    public boolean isHit() {
        // Uses the stage's last touch point, not a given event's position.
        return stage != null && containsPoint(stage.getTouchX(), stage.getTouchY());
    }

    /** Fades the alpha to the value; a fade to 0 hides the control at the end. */
    public void setTargetAlpha(float value) {
        if (myAlphaTween == null) {
            // Created once, then reused for every later target.
            myAlphaTween = Tween.create(this, "alpha", new float[]{value});
            myAlphaTween.setDuration(FADE_DURATION);
            myAlphaTween.addListener(new TweenListener() {
                @Override
                public void onEnd(TweenEvent event) {
                    // A fade to any value other than 0 leaves visibility as it is, so it never
                    // shows a hidden control again.
                    if (getAlpha() == 0) setVisible(false);
                }
            });
        }
        // A running fade is cancelled first, even when the control is already at the target value.
        if (myAlphaTween.isRunning()) myAlphaTween.cancel();
        if (getAlpha() == value) return;
        myAlphaTween.setValues(new float[]{value});
        myAlphaTween.start();
    }

    @Override
    protected void doDispose() {
        if (myAlphaTween != null) myAlphaTween.dispose();
    }
}
