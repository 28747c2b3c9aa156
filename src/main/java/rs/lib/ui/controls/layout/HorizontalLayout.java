package rs.lib.ui.controls.layout;

import rs.lib.ui.controls.layout.BoxLayout;

/** A row layout. */
public class HorizontalLayout extends BoxLayout {
}
