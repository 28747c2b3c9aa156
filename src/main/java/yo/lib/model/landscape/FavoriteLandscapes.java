package yo.lib.model.landscape;

import java.util.ArrayList;
import java.util.List;

import rs.lib.event.Signal;

/**
 * The landscape ids offered first; the default one is shown where no other landscape is chosen. The first
 * id added becomes the default.
 */
public class FavoriteLandscapes {
    public Signal onChange = new Signal();

    private final List<String> myIds = new ArrayList<>();
    private String myDefaultId;

    /**
     * A duplicate id is ignored and no change is dispatched.
     */
    public void add(String landscapeId) {
        if (myIds.contains(landscapeId)) {
            return;
        }
        myIds.add(landscapeId);
        if (myDefaultId == null) {
            myDefaultId = landscapeId;
        }
        onChange.dispatch(null);
    }

    public void clear() {
        myIds.clear();
        // Resetting the default lets the next added id become the default again.
        myDefaultId = null;
        onChange.dispatch(null);
    }

    public String getDefaultId() {
        return myDefaultId;
    }

    /**
     * Any id is accepted, even one not in the list, and the change is dispatched even when the
     * value is the same.
     */
    public void setDefaultId(String landscapeId) {
        myDefaultId = landscapeId;
        onChange.dispatch(null);
    }
}
