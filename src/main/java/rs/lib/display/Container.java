/*
 * Keeps an ordered list of child display objects and keeps each child's parent and stage in step
 * with where it is attached. It measures its content size from its visible children. dispose
 * disposes the children before the container itself.
 */
package rs.lib.display;

import java.util.ArrayList;
import java.util.List;

public class Container extends DisplayObject {
    public List<DisplayObject> children = new ArrayList<DisplayObject>();

    public void addChild(DisplayObject child) {
        addChildAt(child, children.size());
    }

    public void addChildAt(DisplayObject child, int index) {
        // A child has at most one parent, so it is taken from its old parent before insertion.
        if (child.parent != null) child.parent.removeChild(child);
        children.add(index, child);
        child.parent = this;
        // Only a container already on a stage passes the stage down; a detached subtree gets its
        // stage when its root is added.
        if (stage != null) child.setStage(stage);
    }

    public void removeChild(DisplayObject child) {
        // A child not in the list is ignored.
        if (!children.remove(child)) return;
        child.parent = null;
        if (child.stage != null) child.setStage(null);
    }

    /** The child at index, or null past the end. */
    @SuppressWarnings("unchecked")
    public <T extends DisplayObject> T getChildAt(int index) {
        return index >= 0 && index < children.size() ? (T) children.get(index) : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends DisplayObject> T getChildByName(String name) {
        for (DisplayObject child : children) {
            if (name.equals(child.name)) return (T) child;
        }
        return null;
    }

    @Override
    protected void setStage(Stage value) {
        super.setStage(value);
        // Walks a copy and skips children no longer parented here, so a child's setStage that
        // moves children cannot break the loop.
        for (DisplayObject child : new ArrayList<DisplayObject>(children)) {
            if (child.parent == this) child.setStage(value);
        }
    }

    @Override
    protected float getContentWidth() {
        return measure(true, null);
    }

    @Override
    protected float getContentHeight() {
        return measure(false, null);
    }

    /** The right (or bottom) edge of the visible children, skipping one child. */
    protected float measure(boolean horizontal, DisplayObject skip) {
        float max = 0;
        for (DisplayObject child : children) {
            if (child == skip || !child.isVisible()) continue;
            // The edge is position minus pivot plus scaled size; for example, x 10, pivot 5 and
            // width 20 give 25. No visible children gives 0, and negative edges never bring the
            // result below 0.
            float edge = horizontal ? child.getX() - child.getPivotX() + child.getWidth() : child.getY() - child.getPivotY() + child.getHeight();
            if (edge > max) max = edge;
        }
        return max;
    }

    /** Children first, then this container's own doDispose (a parent may still be read by its children). */
    @Override
    public void dispose() {
        if (isDisposed()) return;
        // Walks a copy, so a child's doDispose may detach it without disturbing the loop.
        for (DisplayObject child : new ArrayList<DisplayObject>(children)) child.dispose();
        super.dispose();
    }
}
