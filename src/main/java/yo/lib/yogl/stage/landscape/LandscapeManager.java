package yo.lib.yogl.stage.landscape;

import android.content.Context;

import java.io.File;

import yo.lib.model.landscape.FavoriteLandscapes;

/**
 * Resolves landscape ids to infos; "#global" or an unknown id falls back to the favourites' default.
 */
public class LandscapeManager {
    public static final String GLOBAL_ID = "#global";

    private static LandscapeManager ourInstance;

    /**
     * Starts with a fresh instance (each app start).
     */
    public static synchronized void init() {
        ourInstance = new LandscapeManager();
    }

    public static synchronized LandscapeManager geti() {
        if (ourInstance == null) {
            ourInstance = new LandscapeManager();
        }
        return ourInstance;
    }

    /**
     * The folder where landscapes made from the user's photos are kept.
     */
    public static File getUserLandscapeDir(Context context) {
        return new File(context.getFilesDir(), "landscapes");
    }

    private FavoriteLandscapes myFavoriteLandscapes;

    public void setFavoriteLandscapes(FavoriteLandscapes favoriteLandscapes) {
        myFavoriteLandscapes = favoriteLandscapes;
    }

    public LandscapeInfo resolveInfo(String id) {
        LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
        // null and "#global" skip the lookup and go straight to the default.
        LandscapeInfo info = id == null || GLOBAL_ID.equals(id) ? null : collection.get(id);
        // The default is tried only when the id found nothing. The result is null if the default
        // id is not in the collection.
        if (info == null && myFavoriteLandscapes != null && myFavoriteLandscapes.getDefaultId() != null) {
            info = collection.get(myFavoriteLandscapes.getDefaultId());
        }
        return info;
    }
}
