package rs.lib.ui.controls.layout;

import rs.lib.ui.controls.layout.BoxLayout;

/** A column layout. */
public class VerticalLayout extends BoxLayout {
    public VerticalLayout() {
        vertical = true;
    }
}
