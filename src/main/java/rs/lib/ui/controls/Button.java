/*
 * The content is a box layout container holding the label and, when set, an icon before or after
 * it. Touch events from onMotion drive the pressed state. A down not already consumed claims the
 * press, and a move changes only the skin's pressed look as the finger leaves or returns. Any
 * other event clears the press and fires onAction only for an up over the button. On a stage it
 * gets a ButtonSkin unless the default skin is disabled, and it applies the theme keys again on
 * each scheme change.
 */
package rs.lib.ui.controls;

import rs.lib.display.Image;
import rs.lib.display.TextField;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.ui.controls.layout.BoxLayout;
import rs.lib.ui.skins.ButtonSkin;
import rs.lib.ui.skins.PressableSkin;
import rs.lib.display.TouchEvent;

/**
 * A pressable label with an optional icon. A tap (down, then up while still over the button) sends
 * onAction. The label takes its colour and alpha from the theme keys, if set.
 */
public class Button extends PressableControl {
    public static final int ICON_LEFT = 1;
    public static final int ICON_RIGHT = 2;
    public static final int DEFAULT_SKIN = 1;
    public Signal onAction = new Signal();
    /** The touch area is at least this large, centred on the button. */
    public float minTouchWidth;
    public float minTouchHeight;
    private final TextField myLabel = new TextField(null);
    private Image myIcon;
    private int myIconPosition = ICON_LEFT;
    private boolean myIsDefaultSkinEnabled = true;
    private float myMinHeight = Float.NaN;
    private String myColorKey;
    private String myAlphaKey;

    private EventListener onTouch = new EventListener() {
        @Override
        public void onEvent(Event event) {
            TouchEvent e = (TouchEvent) event;
            if (e.isDown()) {
                // A down that another listener consumed is ignored, so only one control takes the
                // press.
                if (e.consumed) return;
                e.consumed = true;
                setPressed(true);
            } else if (e.isMove()) {
                // Only the skin changes here, and myIsPressed stays true, so coming back over the
                // button before release still counts as a tap.
                if (mySkin instanceof PressableSkin) ((PressableSkin) mySkin).setPressed(myIsPressed && isHit());
            } else {
                // The tap test runs before setPressed(false) clears myIsPressed. A cancel, or any
                // other event that is not an up, ends the press without an action.
                boolean tap = e.isUp() && myIsPressed && isHit();
                setPressed(false);
                if (tap) onAction.dispatch(new Event("action"));
            }
        }
    };

    private EventListener onSchemeChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            applyTheme();
        }
    };

    public Button() {
        super(new LayoutContainer(new BoxLayout()));
        setInteractive(true);
        getContent().addChild(myLabel);
        onMotion.add(onTouch);
    }

    public TextField getLabel() {
        return myLabel;
    }

    public void setIcon(Image icon) {
        if (myIcon != null) getContent().removeChild(myIcon);
        myIcon = icon;
        // Index 0 puts the icon before the label, and index 1 puts it after, because the label is
        // then the only other child.
        if (icon != null) getContent().addChildAt(icon, myIconPosition == ICON_LEFT ? 0 : 1);
        invalidate();
    }

    public void setIconPosition(int value) {
        myIconPosition = value;
        // Adding the current icon again moves it to the new side; with no icon, only the position
        // is stored.
        setIcon(myIcon);
    }

    public void setGap(float value) {
        getLayout().setGap(value);
        invalidate();
    }

    public void setPaddingX(float value) {
        getLayout().setPaddingX(value);
        invalidate();
    }

    public void setPaddingY(float value) {
        getLayout().setPaddingY(value);
        invalidate();
    }

    private BoxLayout getLayout() {
        return ((LayoutContainer) getContent()).getLayout();
    }

    public void setMinHeight(float value) {
        myMinHeight = value;
        invalidate();
    }

    @Override
    protected float getContentHeight() {
        float h = super.getContentHeight();
        // NaN means no minimum, so the measured height is used as it is.
        return Float.isNaN(myMinHeight) ? h : Math.max(h, myMinHeight);
    }

    public void setSkin(int skin) {
        setDefaultSkinEnabled(skin == DEFAULT_SKIN);
    }

    public void setDefaultSkinEnabled(boolean value) {
        myIsDefaultSkinEnabled = value;
        if (!isDefaultSkinEnabled() && mySkin != null) setDefaultSkin(null);
        // Off stage no skin is created here; doStageAdded adds it once the button reaches a stage.
        if (isDefaultSkinEnabled() && stage != null && mySkin == null) setDefaultSkin(new ButtonSkin());
    }

    protected boolean isDefaultSkinEnabled() {
        return myIsDefaultSkinEnabled;
    }

    public void setColorKey(String key) {
        myColorKey = key;
        applyTheme();
    }

    public void setAlphaKey(String key) {
        myAlphaKey = key;
        applyTheme();
    }

    private void applyTheme() {
        // Off stage there is no theme to read, so keys set earlier are applied when doStageAdded
        // calls this.
        if (stage == null) return;
        Theme theme = stage.getTheme();
        if (myColorKey != null) myLabel.setColor(theme.getColor(myColorKey));
        if (myAlphaKey != null) myLabel.setAlpha(theme.getAlpha(myAlphaKey));
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        if (isDefaultSkinEnabled() && mySkin == null) setDefaultSkin(new ButtonSkin());
        stage.getTheme().onSchemeChange.add(onSchemeChange);
        applyTheme();
    }

    @Override
    protected void doStageRemoved() {
        stage.getTheme().onSchemeChange.remove(onSchemeChange);
        super.doStageRemoved();
    }

    @Override
    public boolean containsPoint(float globalX, float globalY) {
        float w = Math.max(getWidth(), minTouchWidth);
        float h = Math.max(getHeight(), minTouchHeight);
        // Shifting by half the extra size centres the enlarged area. For example, a 40 px wide
        // button with minTouchWidth 60 gives w = 60, so local x from -10 up to 50 is accepted.
        float x = globalX - getGlobalX() + (w - getWidth()) / 2;
        float y = globalY - getGlobalY() + (h - getHeight()) / 2;
        return x >= 0 && y >= 0 && x < w && y < h;
    }
}
