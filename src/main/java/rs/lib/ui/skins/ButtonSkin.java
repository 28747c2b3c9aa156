/*
 * Draws a button background as one quad sized to the skin and coloured from the theme; setPressed
 * invalidates only on a real change, and doLayout switches the alpha key between normal and dense.
 */
package rs.lib.ui.skins;

import rs.lib.display.Quad;
import rs.lib.ui.controls.Theme;

/** A button background in the theme's background colour, denser while pressed. */
public class ButtonSkin extends Skin implements PressableSkin {
    private final Quad myBackground = new Quad();
    private boolean myIsPressed;

    public ButtonSkin() {
        addChild(myBackground);
    }

    @Override
    public void setPressed(boolean value) {
        if (myIsPressed == value) return;
        myIsPressed = value;
        invalidate();
    }

    public boolean isPressed() {
        return myIsPressed;
    }

    @Override
    protected void doLayout() {
        // Skips layout until the skin has a size and a stage, since the theme comes from the
        // stage.
        if (Float.isNaN(width) || stage == null) return;
        Theme theme = stage.getTheme();
        myBackground.setSize(width, height);
        myBackground.setColor(theme.getColor("backgroundColor"));
        myBackground.setAlpha(theme.getAlpha(myIsPressed ? "denseBackgroundAlpha" : "backgroundAlpha"));
    }
}
