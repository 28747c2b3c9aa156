package yo.lib.yogl.ui.timeBar;

import rs.lib.display.Quad;
import rs.lib.ui.controls.Control;
import rs.lib.ui.controls.Theme;

/**
 * The marker at the moment's x on the time bar: a knob centred on (0, 0), smaller and dimmed while
 * the moment is live, tinted with the focus colour while focused. Focus changes are reported to the bar.
 */
public class TimeBarCursor extends Control {
    private TimeBar myHost;
    private Quad myKnob;
    /**
     * Starts live, so the knob starts small and dimmed.
     */
    private boolean myIsLive = true;

    public TimeBarCursor(TimeBar host) {
        myHost = host;
        name = "timeBarCursor";
        setFocusable(true);
        myKnob = new Quad();
        addChild(myKnob);
    }

    public void setLive(boolean live) {
        if (myIsLive == live) return;
        myIsLive = live;
        invalidateAll();
    }

    public void setFocused(boolean focused) {
        // Compared before super, so an unchanged focus neither relays out nor notifies the host.
        if (myIsFocused == focused) return;
        super.setFocused(focused);
        invalidateAll();
        // The host is told after the relayout is requested.
        myHost.afterCursorFocused(focused);
    }

    protected void doLayout() {
        if (stage == null) return;
        Theme theme = stage.getTheme();
        // 8 or 12 times density, floored. At density 1.5 that is 12 or 18.
        float size = (float)Math.floor((myIsLive ? 8 : 12) * theme.density);
        myKnob.setSize(size, size);
        // The negative offset centres the knob on the cursor's origin, so the cursor's x is the
        // knob's centre.
        myKnob.setX(-size / 2);
        myKnob.setY(-size / 2);
        myKnob.setColor(myIsFocused ? theme.getColor("focusColor") : 0xffffff);
        myKnob.setAlpha(myIsLive ? theme.getAlpha("alpha") : 1);
    }
}
