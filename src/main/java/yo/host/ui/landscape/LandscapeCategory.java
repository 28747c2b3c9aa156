/*
 * Plain data for one row: its id and title, a list of cards that starts empty, and three flags for
 * which row buttons appear.
 */
package yo.host.ui.landscape;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled row of landscape cards.
 */
public class LandscapeCategory {
    public String id;
    public String title;
    public List<LandscapeCard> items = new ArrayList<>();
    public boolean isRestoreVisible;
    public boolean isLinkVisible;
    public boolean isEditVisible;

    public LandscapeCategory(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
