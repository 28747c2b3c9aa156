package rs.lib.ui.controls;

import rs.lib.ui.controls.layout.BoxLayout;

public class j extends LayoutContainer {
    public j(BoxLayout layout) {
        super(layout);
    }

    public void a(boolean clipping) {
        setClipping(clipping);
    }

    public BoxLayout b() {
        return getLayout();
    }
}
