package yo.host.ui.landscape.viewmodel.model.event;

/**
 * The items of the category changed; its row takes them again.
 */
public class CategoryStateEvent {
    /**
     * Id of the category whose row takes its items again.
     */
    public String categoryId;

    public CategoryStateEvent(String categoryId) {
        this.categoryId = categoryId;
    }
}
