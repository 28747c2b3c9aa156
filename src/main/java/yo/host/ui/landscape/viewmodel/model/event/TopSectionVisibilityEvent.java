/*
 * Carries one flag saying whether the top section is to be shown.
 */
package yo.host.ui.landscape.viewmodel.model.event;

public class TopSectionVisibilityEvent {
    public boolean visible;

    public TopSectionVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
