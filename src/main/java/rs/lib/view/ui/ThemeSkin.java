/*
 * Hosts one shape and paints it from the stage's theme: the key setters store theme keys and
 * invalidate, doLayout sizes the shape to the skin and looks up colour and alpha, and a listener
 * on onSchemeChange invalidates again so a scheme switch repaints. The listener is added when the
 * skin reaches a stage and removed when it leaves.
 */
package rs.lib.view.ui;

import rs.lib.display.DisplayObject;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.ui.controls.Theme;
import rs.lib.ui.skins.Skin;

/** Shows a shape in the theme colour and alpha named by its keys, following scheme changes. */
public class ThemeSkin extends Skin {
    private final DisplayObject myShape;
    private String myColorKey;
    private String myAlphaKey;

    private EventListener onSchemeChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            invalidate();
        }
    };

    public ThemeSkin(DisplayObject shape) {
        myShape = shape;
        addChild(shape);
    }

    public void setColorKey(String key) {
        myColorKey = key;
        invalidate();
    }

    public void setAlphaKey(String key) {
        myAlphaKey = key;
        invalidate();
    }

    @Override
    protected void doStageAdded() {
        // Paired with the removal in doStageRemoved, so the theme's signal stops calling this skin
        // once it leaves the stage.
        stage.getTheme().onSchemeChange.add(onSchemeChange);
    }

    @Override
    protected void doStageRemoved() {
        stage.getTheme().onSchemeChange.remove(onSchemeChange);
    }

    @Override
    protected void doLayout() {
        // Sizing needs no stage, so it runs before the stage check; a null key leaves that
        // property of the shape unchanged.
        if (!Float.isNaN(width)) myShape.setSize(width, height);
        if (stage == null) return;
        Theme theme = stage.getTheme();
        if (myColorKey != null) myShape.setColor(theme.getColor(myColorKey));
        if (myAlphaKey != null) myShape.setAlpha(theme.getAlpha(myAlphaKey));
    }
}
