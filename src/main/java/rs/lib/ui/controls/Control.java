/*
 * Control keeps three invalid flags, which are cleared together after doLayout, and a stage
 * lifecycle. On arrival, setStage runs init once, then doStageAdded and invalidate; on departure
 * it runs doStageRemoved and releases the focus. validate() validates the content control first,
 * lays itself out if invalid, then sizes and validates the skin to the control's size. The focus
 * state is mirrored to the theme's Navigator, and hit tests use myHitRect when one is set.
 */
package rs.lib.ui.controls;

import rs.lib.RsSystem;
import rs.lib.ThreadController;
import rs.lib.display.Container;
import rs.lib.display.Rectangle;
import rs.lib.display.Stage;
import rs.lib.event.Signal;
import rs.lib.ui.skins.Skin;
import rs.lib.display.TouchEvent;

/**
 * The base UI control. It is initialised (doInit) once, when it first reaches a stage, and lays
 * itself out (doLayout) in validate() after invalidate(), invalidateAll() or a size change.
 * Without an explicit size it is as large as its children (the skin not counted).
 */
public class Control extends Container {
    public boolean supportsRtl;
    /** Touch events (TouchEvent) that reach this control. */
    public Signal onMotion = new Signal();
    protected boolean myIsInvalid = true;
    protected boolean myIsAllInvalid = true;
    protected boolean myIsSizeInvalid = true;
    protected boolean myIsFocused;
    /** The touch area in local coordinates; null means the control's bounds. */
    protected Rectangle myHitRect;
    protected float myMaxWidth = Float.NaN;
    protected Skin mySkin;
    private Control myContent;
    private boolean myIsInited;
    private boolean myIsFocusable;
    /**
     * Set during removal so that a nested setStage(null), from doStageRemoved or from the focus
     * release, returns at once instead of repeating the teardown.
     */
    private boolean myIsStageRemoving;

    public void init() {
        if (myIsInited) return;
        myIsInited = true;
        doInit();
    }

    protected void doInit() {
    }

    protected void doStageAdded() {
    }

    protected void doStageRemoved() {
    }

    protected void doLayout() {
    }

    @Override
    protected void setStage(Stage value) {
        if (value == stage) return;
        if (value == null) {
            if (myIsStageRemoving) return;
            myIsStageRemoving = true;
            doStageRemoved();
            // The focus is released while stage is still set, because the navigator is reached
            // through it.
            if (myIsFocused) stage.getTheme().getNavigator().onFocusChange(this, false);
            super.setStage(null);
            myIsStageRemoving = false;
            return;
        }
        super.setStage(value);
        // init() runs before doStageAdded, so subclasses can use doInit's work there; after the
        // first stage it does nothing.
        init();
        doStageAdded();
        invalidate();
    }

    public void invalidate() {
        myIsInvalid = true;
        // Off stage only the flag is set; setStage calls invalidate again on arrival, which then
        // requests the frame.
        if (stage != null) stage.requestFrame();
    }

    public void invalidateAll() {
        myIsAllInvalid = true;
        invalidate();
    }

    @Override
    protected void onSizeChange() {
        myIsSizeInvalid = true;
        invalidate();
    }

    public void validate() {
        // The content is validated first, so it is laid out before this control lays itself out.
        if (myContent != null) myContent.validate();
        if (myIsInvalid) {
            doLayout();
            myIsInvalid = false;
            myIsAllInvalid = false;
            myIsSizeInvalid = false;
        }
        if (mySkin != null) {
            // The skin is resized on every validate, even when no layout ran, so it follows the
            // control's current size.
            mySkin.setSize(getWidth(), getHeight());
            mySkin.validate();
        }
    }

    @Override
    protected float getContentWidth() {
        return measure(true, mySkin);
    }

    @Override
    protected float getContentHeight() {
        return measure(false, mySkin);
    }

    public Control getContent() {
        return myContent;
    }

    public void setContent(Control content) {
        if (myContent != null) removeChild(myContent);
        myContent = content;
        if (content != null) addChild(content);
        invalidate();
    }

    public void setDefaultSkin(Skin skin) {
        if (mySkin != null) removeChild(mySkin);
        mySkin = skin;
        // Index 0 keeps the skin behind all other children.
        if (skin != null) addChildAt(skin, 0);
        invalidate();
    }

    public boolean isFocusable() {
        return myIsFocusable;
    }

    public void setFocusable(boolean value) {
        myIsFocusable = value;
    }

    public boolean isFocused() {
        return myIsFocused;
    }

    public void setFocused(boolean value) {
        if (myIsFocused == value) return;
        myIsFocused = value;
        // The navigator then clears the focus of any control that held it before, so at most one
        // control it tracks stays focused.
        if (stage != null) stage.getTheme().getNavigator().onFocusChange(this, value);
    }

    /** True when this control or one inside it has the focus. */
    public boolean isFocusPartOfMe() {
        if (stage == null) return myIsFocused;
        // Walks up from the focused control through its parents; finding this control on the way
        // means the focus is inside it.
        for (Container c = stage.getTheme().getNavigator().getFocused(); c != null; c = c.parent) {
            if (c == this) return true;
        }
        return false;
    }

    @Override
    public boolean containsPoint(float globalX, float globalY) {
        if (myHitRect == null) return super.containsPoint(globalX, globalY);
        return myHitRect.contains(globalX - getGlobalX(), globalY - getGlobalY());
    }

    public ThreadController getThreadController() {
        return stage != null ? stage.getThreadController() : RsSystem.geti().mainThread;
    }
}
