package yo.lib.yogl.ui.inspector;

import rs.lib.display.Container;
import rs.lib.display.TouchEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.ui.controls.Control;

import yo.lib.yogl.ui.TemperatureIndicator;

/**
 * The HUD folder at the top corner: the temperature indicator, and the inspector under it while the
 * folder is open. A tap on the indicator opens or closes the folder while it is expandable. Its width
 * is the stage's; the content sits the stage horizontal margin from the right edge (left in RTL).
 */
public class InspectorFolder extends Control {
    private Inspector myInspector;
    private TemperatureIndicator myIndicator;
    /**
     * Starts open.
     */
    private boolean myIsOpen = true;
    private int myStageHorizontalMargin = 0;

    private EventListener onIndicatorMotion = new EventListener() {
        @Override
        public void onEvent(Event event) {
            TouchEvent e = (TouchEvent)event;
            // Toggles on the touch-up only, and only while the indicator is expandable.
            if (e.isUp() && myIndicator.isExpandable()) {
                setOpen(!myIsOpen);
            }
        }
    };

    public InspectorFolder(Inspector inspector, TemperatureIndicator indicator) {
        name = "inspectorFolder";
        myInspector = inspector;
        myIndicator = indicator;
        addChild(myIndicator);
        addChild(myInspector);
        myIndicator.onMotion.add(onIndicatorMotion);
    }

    protected void doDispose() {
        // Removes the listener the constructor added.
        myIndicator.onMotion.remove(onIndicatorMotion);
    }

    public Inspector getView() {
        return myInspector;
    }

    public TemperatureIndicator getIndicator() {
        return myIndicator;
    }

    public boolean isOpen() {
        return myIsOpen;
    }

    public void setOpen(boolean value) {
        // An unchanged value causes no relayout of the folder or its ancestors.
        if (myIsOpen == value) return;
        myIsOpen = value;
        invalidateAll();
        // The screen places other panels under the folder, so it lays out again too.
        for (Container c = parent; c != null; c = c.parent) {
            if (c instanceof Control) ((Control)c).invalidate();
        }
    }

    public void setStageHorizontalMargin(int value) {
        if (myStageHorizontalMargin == value) return;
        myStageHorizontalMargin = value;
        invalidateAll();
    }

    /**
     * After a screen rotation the content is laid out again for the new width.
     */
    public void wasRotated() {
        invalidateAll();
    }

    protected void doLayout() {
        if (stage == null) return;
        float density = stage.getTheme().density;
        boolean isRtl = RsLocale.isRtl;
        float margin = myStageHorizontalMargin;
        // Validated first because its width and height are used for placement.
        myIndicator.validate();
        // Floored to a whole pixel. Width 400, margin 16 and indicator 101.5 give floor(282.5) =
        // 282.
        myIndicator.setX(isRtl ? margin : (float)Math.floor(getWidth() - margin - myIndicator.getWidth()));
        myIndicator.setY(0);
        float height = myIndicator.getHeight();
        myInspector.setVisible(myIsOpen);
        if (myIsOpen) {
            // Validated only while open, since its height matters only then.
            myInspector.validate();
        }
        // An empty inspector is not placed and adds no height, so the folder is only as high as
        // the indicator.
        if (myIsOpen && myInspector.getHeight() > 0) {
            myInspector.setX(isRtl ? margin : (float)Math.floor(getWidth() - margin - myInspector.getWidth()));
            // 4 * density below the indicator.
            myInspector.setY((float)Math.floor(height + 4 * density));
            height = myInspector.getY() + myInspector.getHeight();
        }
        setHeight(height);
    }
}
