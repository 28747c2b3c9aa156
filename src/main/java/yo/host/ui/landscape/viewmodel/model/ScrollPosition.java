/*
 * Pairs a category index with an item index, together marking one place in the list to scroll to.
 */
package yo.host.ui.landscape.viewmodel.model;

public class ScrollPosition {
    public int categoryIndex;
    public int itemIndex;

    public ScrollPosition(int categoryIndex, int itemIndex) {
        this.categoryIndex = categoryIndex;
        this.itemIndex = itemIndex;
    }
}
