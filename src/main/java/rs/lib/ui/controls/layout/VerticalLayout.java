/*
 * A box layout whose constructor turns on vertical, stacking children in a column.
 */
package rs.lib.ui.controls.layout;

/** A column layout. */
public class VerticalLayout extends BoxLayout {
    public VerticalLayout() {
        vertical = true;
    }
}
