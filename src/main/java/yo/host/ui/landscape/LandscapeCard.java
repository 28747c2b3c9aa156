package yo.host.ui.landscape;

/**
 * One square card in a category row. isSelected marks the current landscape, isTinted a card checked in the
 * action mode.
 */
public class LandscapeCard {
    /**
     * Selection, checks and lookups compare this id with equals; a lookup takes the first card
     * that matches.
     */
    public String id;
    public String categoryId;
    public String thumbnailUrl;
    public boolean isThumbnailEnabled = true;
    public boolean isLockable;
    public boolean isTitleVisible;
    public String title;
    public boolean isSelected;
    public boolean isTinted;

    public LandscapeCard(String id) {
        this.id = id;
    }
}
