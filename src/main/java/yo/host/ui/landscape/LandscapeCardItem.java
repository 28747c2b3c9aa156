package yo.host.ui.landscape;

/**
 * The card of a landscape that may be locked.
 */
public class LandscapeCardItem extends LandscapeCard {
    public String name;
    public String landscapeId;
    public boolean isAvailable;
    public boolean isUnlocked;
    public boolean isNew;
    public boolean hasManifest;

    public LandscapeCardItem(String id) {
        super(id);
        // landscapeId starts equal to id; picking a card applies landscapeId.
        this.landscapeId = id;
    }
}
