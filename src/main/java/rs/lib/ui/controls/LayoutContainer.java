/*
 * Placement and measurement are handed to the BoxLayout: doLayout lays the children out at the
 * current width and height, and the content size is whatever the layout last measured.
 */
package rs.lib.ui.controls;

import rs.lib.ui.controls.layout.BoxLayout;

/** A control whose children are placed by a layout, every time it is validated. */
public class LayoutContainer extends Control {
    private final BoxLayout myLayout;
    private boolean myIsClipping = true;

    public LayoutContainer(BoxLayout layout) {
        myLayout = layout;
    }

    public BoxLayout getLayout() {
        return myLayout;
    }

    public boolean isClipping() {
        return myIsClipping;
    }

    public void setClipping(boolean value) {
        myIsClipping = value;
    }

    @Override
    public void validate() {
        // Forcing the flag makes every validate run doLayout, even when invalidate was not called.
        myIsInvalid = true;
        super.validate();
    }

    @Override
    protected void doLayout() {
        myLayout.layout(this, width, height);
    }

    @Override
    protected float getContentWidth() {
        return myLayout.getMeasuredWidth();
    }

    @Override
    protected float getContentHeight() {
        return myLayout.getMeasuredHeight();
    }
}
