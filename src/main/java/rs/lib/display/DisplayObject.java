/*
 * Holds an object's place in the tree (parent and stage) and its position, pivot, scale, alpha,
 * colour, visibility and interactivity. Width and height are either set or, while NaN, taken from
 * getContentWidth and getContentHeight, which subclasses override; scale applies either way. The
 * global position sums x minus pivot up the parent chain, and containsPoint tests a stage point
 * against that origin and the scaled size. dispose runs doDispose at most once.
 */
package rs.lib.display;

/**
 * Base of everything on the stage: position, size, scale, pivot, colour, alpha and visibility.
 * Nothing is drawn; the values are what the renderer would use.
 */
public class DisplayObject {
    public String name;
    public Container parent;
    public Stage stage;
    /** Explicit size; NaN means the size comes from the content. */
    protected float width = Float.NaN;
    protected float height = Float.NaN;
    private float myX;
    private float myY;
    private float myPivotX;
    private float myPivotY;
    private float myScaleX = 1;
    private float myScaleY = 1;
    private float myAlpha = 1;
    private int myColor = 0xffffff;
    private boolean myIsVisible = true;
    /**
     * The stage's touch search only picks objects with this set.
     */
    private boolean myIsInteractive;
    private boolean myIsDisposed;

    public float getX() {
        return myX;
    }

    public void setX(float value) {
        myX = value;
    }

    public float getY() {
        return myY;
    }

    public void setY(float value) {
        myY = value;
    }

    public float getPivotX() {
        return myPivotX;
    }

    public void setPivotX(float value) {
        myPivotX = value;
    }

    public float getPivotY() {
        return myPivotY;
    }

    public void setPivotY(float value) {
        myPivotY = value;
    }

    public float getScaleX() {
        return myScaleX;
    }

    public void setScaleX(float value) {
        myScaleX = value;
    }

    public float getScaleY() {
        return myScaleY;
    }

    public void setScaleY(float value) {
        myScaleY = value;
    }

    public float getAlpha() {
        return myAlpha;
    }

    public void setAlpha(float value) {
        myAlpha = value;
    }

    public int getColor() {
        return myColor;
    }

    public void setColor(int value) {
        myColor = value;
    }

    public boolean isVisible() {
        return myIsVisible;
    }

    public void setVisible(boolean value) {
        myIsVisible = value;
    }

    public boolean isInteractive() {
        return myIsInteractive;
    }

    public void setInteractive(boolean value) {
        myIsInteractive = value;
    }

    public float getWidth() {
        // The absolute scale keeps a mirrored object's size positive; for example, content 40 at
        // scaleX -0.5 gives 20.
        return (Float.isNaN(width) ? getContentWidth() : width) * Math.abs(myScaleX);
    }

    public float getHeight() {
        return (Float.isNaN(height) ? getContentHeight() : height) * Math.abs(myScaleY);
    }

    public void setWidth(float value) {
        // An equal value skips onSizeChange; NaN never equals itself, so setting NaN again still
        // fires it.
        if (width == value) return;
        width = value;
        onSizeChange();
    }

    public void setHeight(float value) {
        if (height == value) return;
        height = value;
        onSizeChange();
    }

    public void setSize(float w, float h) {
        setWidth(w);
        setHeight(h);
    }

    protected float getContentWidth() {
        return 0;
    }

    protected float getContentHeight() {
        return 0;
    }

    /**
     * Called only when width or height actually changes; Stage overrides it to request a frame.
     */
    protected void onSizeChange() {
    }

    /** Stage x of this object's origin. */
    public float getGlobalX() {
        float x = 0;
        // Sums x minus pivot from here up to the root; a child at x 10 under a parent at x 100
        // with pivot 20 gives 90. Scales along the chain are not used.
        for (DisplayObject o = this; o != null; o = o.parent) x += o.myX - o.myPivotX;
        return x;
    }

    public float getGlobalY() {
        float y = 0;
        for (DisplayObject o = this; o != null; o = o.parent) y += o.myY - o.myPivotY;
        return y;
    }

    /** True when the stage point lies in this object's bounds. */
    public boolean containsPoint(float globalX, float globalY) {
        float x = globalX - getGlobalX();
        float y = globalY - getGlobalY();
        // Bounds are half-open: the left and top edges are inside, the right and bottom edges are
        // not, and a zero size contains nothing.
        return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
    }

    protected void setStage(Stage value) {
        stage = value;
    }

    public boolean isDisposed() {
        return myIsDisposed;
    }

    public void dispose() {
        if (myIsDisposed) return;
        // The flag is set before doDispose, so a dispose call from inside doDispose returns at
        // once.
        myIsDisposed = true;
        doDispose();
    }

    protected void doDispose() {
    }
}
