package rs.lib.ui.controls.layout;

import rs.lib.display.DisplayObject;
import rs.lib.ui.controls.Control;
import rs.lib.ui.controls.LayoutContainer;
import rs.lib.locale.RsLocale;

/**
 * Puts the visible children of a container in a row (or a column when vertical), separated by the
 * gap and inset by the padding. With stretch, children fill the container's cross size. A container
 * that does not clip leaves the hiding of children out of view to its owner: hidden ones keep their places.
 */
public class BoxLayout {
    /**
     * With stretch on, children are sized to the container's cross size minus the padding on both
     * sides.
     */
    public boolean stretch;
    public boolean vertical;
    private float myGap;
    private float myPaddingX;
    private float myPaddingY;
    private float myMeasuredWidth;
    private float myMeasuredHeight;

    public float getGap() {
        return myGap;
    }

    public void setGap(float value) {
        myGap = value;
    }

    public void setPadding(float value) {
        myPaddingX = value;
        myPaddingY = value;
    }

    public void setPaddingX(float value) {
        myPaddingX = value;
    }

    public void setPaddingY(float value) {
        myPaddingY = value;
    }

    public float getMeasuredWidth() {
        return myMeasuredWidth;
    }

    public float getMeasuredHeight() {
        return myMeasuredHeight;
    }

    /** Places the children; width and height are the container's own size, NaN when it has none. */
    public void layout(LayoutContainer container, float width, float height) {
        float pos = vertical ? myPaddingY : myPaddingX;
        float cross = 0;
        int count = 0;
        // A NaN container size gives a NaN cross size, so stretch is skipped and children keep
        // their own cross size.
        float crossSize = vertical ? width - 2 * myPaddingX : height - 2 * myPaddingY;
        for (DisplayObject child : container.children) {
            // Invisible children are skipped only in a clipping container; otherwise they keep
            // their slot and the gap after it.
            if (!child.isVisible() && container.isClipping()) continue;
            if (stretch && !Float.isNaN(crossSize)) {
                if (vertical) child.setWidth(crossSize);
                else child.setHeight(crossSize);
            }
            // Validate after stretching so the child lays out at its new cross size, and before
            // its size is read below.
            if (child instanceof Control) ((Control) child).validate();
            if (vertical) {
                child.setX(myPaddingX);
                child.setY(pos);
                pos += child.getHeight() + myGap;
                cross = Math.max(cross, child.getWidth());
            } else {
                // a right-to-left row that supports it runs leftwards from the container's origin
                child.setX(container.supportsRtl && RsLocale.isRtl ? -pos - child.getWidth() : pos);
                child.setY(myPaddingY);
                pos += child.getWidth() + myGap;
                cross = Math.max(cross, child.getHeight());
            }
            count++;
        }
        // Drop the trailing gap: three 20-wide children with gap 5 and padding 4 end at pos
        // 4+25+25+25-5 = 74, measured width 78.
        if (count != 0) pos -= myGap;
        if (vertical) {
            myMeasuredWidth = cross + 2 * myPaddingX;
            myMeasuredHeight = pos + myPaddingY;
        } else {
            // pos already holds the leading padding, so only the trailing one is added here.
            myMeasuredWidth = pos + myPaddingX;
            myMeasuredHeight = cross + 2 * myPaddingY;
        }
    }
}
