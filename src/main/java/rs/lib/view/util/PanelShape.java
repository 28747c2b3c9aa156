package rs.lib.view.util;

import rs.lib.display.Quad;
import rs.lib.ui.panels.Panel;

/** A rounded panel rectangle; cropped edges are drawn square, as if cut off at that side. */
public class PanelShape extends Quad {
    public final Panel panel;
    public boolean croppedRight;
    public boolean croppedTop;
    public boolean croppedBottom;

    public PanelShape(Panel panel) {
        this.panel = panel;
    }

    public void cropRight() {
        // Crops are one-way: nothing here clears the flags once set.
        croppedRight = true;
    }

    public void cropTop() {
        croppedTop = true;
    }

    public void cropBottom() {
        croppedBottom = true;
    }
}
