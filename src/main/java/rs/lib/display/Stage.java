package rs.lib.display;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import rs.lib.ThreadController;
import rs.lib.event.Event;
import rs.lib.event.Signal;
import rs.lib.ui.controls.Control;
import rs.lib.ui.controls.Theme;

/**
 * Root of the display tree. Each frame (validate) it sends a pending scheme change and lays out
 * every visible control, parents first. Touches go to the interactive objects under the finger.
 */
public class Stage extends Container {
    /**
     * Every listener receives each key; a listener that handles it marks it consumed.
     */
    public Signal onKey = new Signal();
    /** Sent once after a change needs a frame, until the next frame (validate). */
    public Signal onFrameRequest = new Signal();
    private final ThreadController myThreadController;
    private final Theme myTheme;
    private List<DisplayObject> myTouchTargets;
    private float myTouchX = Float.NaN;
    private float myTouchY = Float.NaN;
    private boolean myIsFrameRequested;

    public Stage(ThreadController threadController, float density) {
        myThreadController = threadController;
        myTheme = new Theme(density);
        myTheme.setStage(this);
        // The stage is its own stage. Width and height are 0, not NaN, so its size stays explicit
        // until the surface sets it.
        stage = this;
        width = 0;
        height = 0;
    }

    public Theme getTheme() {
        return myTheme;
    }

    public ThreadController getThreadController() {
        return myThreadController;
    }

    /**
     * A square screen counts as portrait.
     */
    public Boolean isLandscape() {
        return getWidth() > getHeight();
    }

    public boolean isPortrait() {
        return !isLandscape();
    }

    public boolean isLargeScreen() {
        // Reads the system-wide configuration, not this stage's size.
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isRoundScreen() {
        return Resources.getSystem().getConfiguration().isScreenRound();
    }

    @Override
    protected void onSizeChange() {
        requestFrame();
    }

    public void requestFrame() {
        // At most one request per frame: further requests are dropped until validate clears the
        // flag.
        if (myIsFrameRequested) return;
        myIsFrameRequested = true;
        onFrameRequest.dispatch(new Event("frameRequest"));
    }

    /** One frame: the theme's pending scheme change, then layout of the tree. */
    public void validate() {
        // Held true during validation so that changes made by layout don't send another request;
        // cleared afterwards.
        myIsFrameRequested = true;
        myTheme.validate();
        validateTree(this);
        myIsFrameRequested = false;
    }

    private void validateTree(DisplayObject o) {
        // Hidden subtrees are skipped entirely, including their children.
        if (!o.isVisible()) return;
        if (o instanceof Control) ((Control) o).validate();
        if (o instanceof Container) {
            // Iterates a copy, so layout may add or remove children.
            for (DisplayObject child : new ArrayList<DisplayObject>(((Container) o).children)) validateTree(child);
        }
    }

    /** The topmost interactive object at the stage point, or null. */
    public DisplayObject hitTest(float x, float y) {
        List<DisplayObject> hits = new ArrayList<DisplayObject>();
        collectHits(this, x, y, hits);
        return hits.isEmpty() ? null : hits.get(0);
    }

    private void collectHits(DisplayObject o, float x, float y, List<DisplayObject> out) {
        if (!o.isVisible()) return;
        if (o instanceof Container) {
            List<DisplayObject> children = ((Container) o).children;
            // Children are visited last to first, depth first, so the list starts with the topmost
            // object and a child comes before its parent.
            for (int i = children.size() - 1; i >= 0; i--) collectHits(children.get(i), x, y, out);
        }
        // The stage itself is never a target.
        if (o != this && o.isInteractive() && o.containsPoint(x, y)) out.add(o);
    }

    /**
     * Sends a touch to the controls under the finger, topmost first; a control passes it on to the
     * next one by setting passThrough. Moves and the release go to the controls the touch began on.
     */
    public void dispatchMotionEvent(MotionEvent motionEvent) {
        TouchEvent e = new TouchEvent(motionEvent, motionEvent.getEventTime());
        myTouchX = e.getX();
        myTouchY = e.getY();
        if (e.isDown()) {
            // Targets are fixed at touch-down. Later moves don't hit-test again, so a move outside
            // the bounds still reaches them.
            myTouchTargets = new ArrayList<DisplayObject>();
            collectHits(this, myTouchX, myTouchY, myTouchTargets);
        }
        // A move with no preceding down is dropped.
        if (myTouchTargets == null) return;
        List<DisplayObject> targets = myTouchTargets;
        // Cleared before dispatch; the release is still delivered to the saved list.
        if (e.isUp() || e.isCancel()) myTouchTargets = null;
        for (DisplayObject target : targets) {
            // The chain stops at the first target that is not a control, even if controls lie
            // below it.
            if (!(target instanceof Control)) break;
            e.passThrough = false;
            ((Control) target).onMotion.dispatch(e);
            if (!e.passThrough) break;
        }
    }

    public float getTouchX() {
        return myTouchX;
    }

    public float getTouchY() {
        return myTouchY;
    }

    /**
     * Sends a key to onKey listeners; true when one of them consumed it. A D-pad arrow that none
     * consumed moves the focus (left and up back, right and down forward); true when it did.
     */
    public boolean dispatchKeyEvent(android.view.KeyEvent nativeEvent) {
        KeyboardEvent e = new KeyboardEvent(nativeEvent);
        onKey.dispatch(e);
        // Only unconsumed key-downs move the focus. Other actions return whether a listener
        // consumed them.
        if (e.consumed || nativeEvent.getAction() != android.view.KeyEvent.ACTION_DOWN) return e.consumed;
        int keyCode = nativeEvent.getKeyCode();
        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT || keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP) return myTheme.getNavigator().back();
        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) return myTheme.getNavigator().forward();
        return false;
    }
}
