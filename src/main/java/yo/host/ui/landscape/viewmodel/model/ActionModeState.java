package yo.host.ui.landscape.viewmodel.model;

/**
 * The contextual action bar over the checked user landscapes. The view model keeps one instance and re-posts
 * it, because the bar's menu reads the instance it started with.
 */
public class ActionModeState {
    /**
     * True while the bar is shown; the three flags below pick which menu items it offers.
     */
    public boolean isActive;
    public boolean isEditVisible;
    public boolean isPropertiesVisible;
    public boolean isShareVisible;
}
