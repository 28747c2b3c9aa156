/*
 * Reports one item, by category id and position, as either changed or removed.
 */
package yo.host.ui.landscape.viewmodel.model.event;

public class ItemChangedEvent {
    public String categoryId;
    public int position;
    public boolean isChanged;
    public boolean isRemoved;

    /**
     * The two flags are always opposites, both set from isRemoved.
     */
    public ItemChangedEvent(String categoryId, int position, boolean isRemoved) {
        this.categoryId = categoryId;
        this.position = position;
        this.isChanged = !isRemoved;
        this.isRemoved = isRemoved;
    }
}
