package rs.lib.ui.controls.layout;

/** A row layout. */
public class HorizontalLayout extends BoxLayout {
}
