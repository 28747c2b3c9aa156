/*
 * Owns the host's model objects, created empty and filled by OptionsLoader. The location manager,
 * favourite landscapes and widget controller are made with this object. AdsModel is given the same
 * AppSettings, which follows the licence passed in, so ads follow licence changes.
 */
package yo.host.model;

import java.util.HashSet;

import rs.lib.json.JsonUtil;

import yo.host.debugsettings.ConfigStore;
import yo.host.license.License;
import yo.host.options.AppSettings;
import yo.lib.model.landscape.FavoriteLandscapes;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.LocationUtil;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.widget.WidgetController;

/**
 * The host's model: locations, favourite landscapes, widgets, app settings and ads, filled by OptionsLoader.
 */
public class HostModel {
    public boolean hasFixedHome;

    private final LocationManager myLocationManager = new LocationManager();
    private final FavoriteLandscapes myFavoriteLandscapes = new FavoriteLandscapes();
    private final WidgetController myWidgetController = new WidgetController();
    private final AppSettings myAppSettings;
    private final AdsModel myAdsModel;

    public HostModel(License license) {
        myAppSettings = new AppSettings(license);
        myAdsModel = new AdsModel(myAppSettings);
    }

    public LocationManager getLocationManager() {
        return myLocationManager;
    }

    public FavoriteLandscapes getFavoriteLandscapes() {
        return myFavoriteLandscapes;
    }

    public WidgetController getWidgetController() {
        return myWidgetController;
    }

    public AppSettings getAppSettings() {
        return myAppSettings;
    }

    public AdsModel getAdsModel() {
        return myAdsModel;
    }

    /** A new set of the normalized ids of the recent and favourite locations and those the widgets show. */
    public HashSet<String> getReferencedLocationIds() {
        HashSet<String> ids = new HashSet<>();
        // Each id is normalized before it goes into the set, so a location that appears in the
        // recent, favourite and widget lists in different forms counts once; for example, an id in
        // both the recent and favourite lists yields one entry.
        for (String id : myLocationManager.getRecentLocations()) {
            ids.add(LocationUtil.normalizeId(id));
        }
        for (String id : myLocationManager.getFavoriteLocations()) {
            ids.add(LocationUtil.normalizeId(id));
        }
        for (String id : myWidgetController.getLocationIds()) {
            ids.add(LocationUtil.normalizeId(id));
        }
        return ids;
    }

    /** Restores the default favourite landscape that OptionsLoader saves under "landscapes/default". */
    public void afterOptionsRead() {
        String id = JsonUtil.getAttribute(JsonUtil.findNode(ConfigStore.getLoaded().getData(), "landscapes"), "default");
        // The id is applied only when LandscapeInfoCollection knows it, so a saved id for a
        // landscape no longer listed leaves the current default unchanged. The collection must be
        // set up first, as Host.start does before the load.
        if (id != null && LandscapeInfoCollection.geti().get(id) != null) {
            myFavoriteLandscapes.setDefaultId(id);
        }
    }
}
