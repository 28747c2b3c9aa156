/*
 * Pairs whether a view is shown with the text it shows.
 */
package yo.host.ui.landscape.viewmodel.model;

public class VisibilityState {
    public boolean visible;
    public CharSequence text;

    public VisibilityState(boolean visible, CharSequence text) {
        this.visible = visible;
        this.text = text;
    }
}
