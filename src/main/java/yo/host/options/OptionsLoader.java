/*
 * Loads and saves the app's persisted options: locations, recent and favorite lists, unit system,
 * widgets, landscapes and weather settings. The loaded JSON options come from ConfigStore, and
 * locations are mirrored in a Room-style location database. load() runs once on a worker thread
 * and fills the singletons in a fixed order. It then registers four listeners, so later changes on
 * the main thread write back to the ConfigStore data and invalidate it. handleLocationInfosUpdate
 * also prunes locations that are no longer referenced, and downloaded photo landscapes that are
 * unused and stale, from the database and from disk.
 */
package yo.host.options;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.crashlytics.android.Crashlytics;

import rs.lib.RsConfig;
import rs.lib.RsSystem;
import rs.lib.Logger;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.json.JsonUtil;
import rs.lib.unit.UnitManager;
import rs.lib.unit.UnitSystem;
import rs.lib.util.RsUtil;
import rs.lib.util.UriUtil;

import yo.host.Host;
import yo.host.debugsettings.ConfigStore;
import yo.host.debugsettings.DebugSettings;
import yo.host.options.debugsettings.LandscapeTimestamps;
import yo.host.model.HostModel;
import yo.lib.model.landscape.FavoriteLandscapes;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.location.database.LocationDatabaseHolder;
import yo.lib.model.location.database.LocationEntity;
import yo.lib.model.location.database.LocationEntityCache;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.server.LandscapeServer;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherManager;
import yo.lib.skyeraser.util.FileUtil;
import yo.lib.yogl.bundle.BundledLandscapes;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.lib.yogl.stage.landscape.LandscapeManager;
import yo.lib.yogl.stage.landscape.photo.PhotoLandscape;
import yo.wallpaper.settings.landscape.WallpaperLandscape;
import yo.widget.WidgetController;
import rs.lib.RsDebug;

public class OptionsLoader {
	/**
	 * Fires when the host's LocationManager changes: rewrites the favorite and recent nodes,
	 * prunes unused locations and landscapes, then invalidates ConfigStore. Any call off the main
	 * thread throws, so the shared JSON tree is only changed from one thread.
	 */
	private EventListener favoritesListener = new EventListener() {
		@Override
		public void onEvent(Event event) {
			if (!RsSystem.geti().mainThread.isCurrent()) {
				throw new RuntimeException("Not a main thread");
			}
			
			saveFavoriteAndRecentLocations();
			handleLocationInfosUpdate();
            ConfigStore.geti().invalidate();
		}
	};
	
	/**
	 * Fires on LocationInfoCollection changes: runs the pruning pass and invalidates ConfigStore,
	 * without rewriting the favorite or recent lists.
	 */
	private EventListener locationsListener = new EventListener() {
		@Override
		public void onEvent(Event event) {
			if (!RsSystem.geti().mainThread.isCurrent()) {
				throw new RuntimeException("Not a main thread");
			}
			
			handleLocationInfosUpdate();
            ConfigStore.geti().invalidate();
		}
	};
	
	/**
	 * Fires on local landscape-info changes and rewrites the whole "landscapes" node of the
	 * options.
	 */
	private EventListener landscapeInfoListener = new EventListener() {
		@Override
		public void onEvent(Event event) {
			if (!RsSystem.geti().mainThread.isCurrent()) {
				throw new RuntimeException("Not a main thread");
			}
			
			saveLandscapes();
            ConfigStore.geti().invalidate();
		}
	};
	
	/**
	 * Fires when the favorite landscapes change; saveLandscapes writes the default favorite id, so
	 * that node is rebuilt here too.
	 */
	private EventListener favoriteLandscapesListener = new EventListener() {
		@Override
		public void onEvent(Event event) {
			if (!RsSystem.geti().mainThread.isCurrent()) {
				throw new RuntimeException("Not a main thread");
			}
			
			saveLandscapes();
            ConfigStore.geti().invalidate();
		}
	};

	/**
	 * Supplies the location manager, favorite landscapes, widget controller and referenced ids
	 * used by every load and save step.
	 */
	private HostModel host;
	
	public OptionsLoader(HostModel host) {
        this.host = host;
    }

    /**
     * Must run before any listener fires, because the listeners are registered at its end. Order
     * matters: options are read first, then favorites go to LandscapeManager, then the host is
     * told the read is done, then provider ids are moved to WeatherManager.
     */
    @WorkerThread
    public void load() {
        loadOptions();

        // The favorites were already refilled by resetFavoriteLandscapes inside loadOptions, so
        // LandscapeManager gets the bundled set.
        LandscapeManager.geti().setFavoriteLandscapes(host.getFavoriteLandscapes());
        host.afterOptionsRead();

        // In debug builds only, a server URL from debug settings replaces the YoServer URL.
        if (RsDebug.enabled && DebugSettings.getServerUrl() != null) {
            YoServer.geti().setServerUrl(DebugSettings.getServerUrl());
        }

        // migrate to providers
        applyProviders(host);

		// Listeners are attached only after everything is loaded, so the many changes made while
		// loading trigger no saves or pruning. Main-thread protection on the landscape collection
		// is turned on last for the same reason.
		host.getLocationManager().onChange.add(favoritesListener);

		LocationInfoCollection.geti().onChange.add(locationsListener);
		LandscapeInfoCollection.geti().onLocalInfoChange.add(landscapeInfoListener);
		host.getFavoriteLandscapes().onChange.add(favoriteLandscapesListener);

		// enable main thread checking after startup code finished
        LandscapeInfoCollection.geti().enableMainThreadProtection();
	}

    /**
     * Location data is restored first because the recent and favorite lists and the pruning refer
     * to location ids. Any JSONException is rethrown unchecked, so a broken options tree aborts
     * startup.
     */
    private void loadOptions() {
        try {
            // An empty location table means the locations have never been migrated. They are then
            // read from the "locations" JSON node, or from the embedded defaults, and written to
            // the database once.
            boolean databaseEmpty = LocationDatabaseHolder.geti().getDatabase().locationDao().getCount() == 0;
            Logger.info("Options", "readFromOptions: location migration needed=%b", databaseEmpty);
            if (databaseEmpty) {
                loadLocationsFromJson();
                storeLocationInfosToDb();
            }

            // Runs on every start, so the collection holds the database rows even right after a
            // migration.
            restoreLocationsFromDb();

            loadRecentAndFavoriteLocations();

            loadUnitSystem();
            // Favorites are cleared and refilled with the bundled landscapes before the stored
            // landscape list is read.
            resetFavoriteLandscapes();
            loadWidgets();
            loadLandscapes();
            loadWeather();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes every collection entry as a LocationEntity whose key is the normalized id, with one
     * insertAll call. The info is still looked up under the collection's own key, which may differ
     * from the normalized one.
     */
    private void storeLocationInfosToDb() {
        Logger.info("Options", "storeLocationInfosToDb");
        Map<String, LocationInfo> map = LocationInfoCollection.geti().getMap();
        List<LocationEntity> toInsert = new ArrayList<>(map.size());
        for (String locationId : map.keySet()) {
            String normalizedId = LocationUtil.normalizeId(locationId);
            Logger.info("Options", "storeLocationInfosToDb: storing %s", normalizedId);
            LocationEntity entity = new LocationEntity();
            entity.locationId = normalizedId;
            entity.locationInfo = LocationInfoCollection.geti().get(locationId);
            toInsert.add(entity);
        }

        LocationEntity[] array = new LocationEntity[toInsert.size()];
        toInsert.toArray(array);
        LocationDatabaseHolder.geti().getDatabase().locationDao().insertAll(array);
    }

    /**
     * Saves only the unit system and the widgets. A JSONException is logged instead of thrown, so
     * the caller never fails here.
     */
    public void saveOptions() {
		try {
			saveUnitSystem();
            saveWidgets();
        } catch (JSONException e) {
            Logger.error(rs.lib.util.ThrowableUtil.getStackTrace(e));
        }
    }

    /**
     * Puts database locations into LocationInfoCollection. An info already in the collection wins
     * over the stored copy, and a row whose info is null is skipped. If no row has the id
     * gn:2640729, that location (named Oxford in the embedded JSON) is built from JSON and added.
     */
    private void restoreLocationsFromDb() throws JSONException {
        List<LocationEntity> list = LocationDatabaseHolder.geti().getDatabase().locationDao().getAll();
        boolean oxfordFound = false;
        for (int i = 0; i < list.size(); i++) {
            LocationEntity entity = list.get(i);
            String locationId = entity.locationId;
            boolean storeToCollection;
            // The id read from the database is looked up as stored, without normalizing it again.
            LocationInfo info = LocationInfoCollection.geti().get(locationId);
            if (info == null) {
                info = entity.locationInfo;
                storeToCollection = true;
            } else {
                storeToCollection = false;
            }

            if (RsUtil.equal((Object) locationId, (Object) "gn:2640729")) {
                oxfordFound = true;
            }

            if (info != null && storeToCollection) {
                LocationInfoCollection.geti().put(info);
            }
        }

        // The embedded location always gets added when it is missing. If its JSON fails to parse
        // into a LocationInfo, startup throws rather than going on without it.
        if (!oxfordFound) {
            String json ="        {\n" +
                    "            \"landscape\": \"com.yowindow.village\",\n" +
                    "\t\t    \"server\": {\n" +
                    "                \"id\": \"gn:2640729\",\n" +
                    "                \"name\": \"Oxford\",\n" +
                    "                \"path\": \"2635167/6269131/2640729\",\n" +
                    "                \"latitude\": \"51.75\",\n" +
                    "                \"longitude\": \"-1.26\",\n" +
                    "                \"e_time_zone\": \"01:00\",\n" +
                    "                \"season_map\": \"02.15:naked/04.01:spring/06.01:summer/09.15:autumn/11.01:naked/12.15:winter\",\n" +
                    "                \"icao\": \"EGTK\",\n" +
                    "                \"e_digest\": \"c2f98733a6e2bbcce98286a1694b0d47_01:00\"\n" +
                    "            }\n" +
                    "        }\n" +
                    "\t    ]\n" +
                    "    }";

            JSONObject oxfordJson = new JSONObject(json);
            LocationInfo oxfordInfo = new LocationInfo(null);
            if (!oxfordInfo.readJson(oxfordJson)) {
                throw new RuntimeException("oxford data are broken");
            }

            LocationInfoCollection.geti().put(oxfordInfo);
        }
    }

    /**
     * Reads legacy locations from the "locations/location" array of the loaded options. When that
     * array is absent, the embedded default list of demo cities is used. As in
     * restoreLocationsFromDb, the location gn:2640729 is added from embedded JSON if no entry has
     * that id.
     */
    private void loadLocationsFromJson() throws JSONException {
        JSONObject root = ConfigStore.getLoaded().getData();
        JSONArray locations = JsonUtil.findArray(root, "locations/location");
        // A null array means the options never held locations, for example on a first install, so
        // the demo set takes its place.
        if (locations == null) {
            // default set
            JSONObject defaultLocationsJson  = new JSONObject("{\n" +
                    "\t\t\"location\" :[\n" +
                    "\t\t{\n" +
                    "         \"landscape\": \"com.yowindow.town\",\n" +
                    "\t\t  \"demo\": \"true\",\n" +
                    "         \"server\": {\n" +
                    "             \"id\": \"gn:3067696\",\n" +
                    "             \"name\": \"Prague\",\n" +
                    "             \"path\": \"3077311/3067695/3067696\",\n" +
                    "             \"latitude\": \"50.09\",\n" +
                    "             \"longitude\": \"14.42\",\n" +
                    "             \"e_time_zone\": \"2:00\",\n" +
                    "             \"season_map\": \"02.15:naked/03.15:spring/06.01:summer/10.01:autumn/11.01:naked/11.28:winter\",\n" +
                    "             \"icao_id\": \"LKKB\",\n" +
                    "             \"e_digest\": \"83f6a0282de2f43a30f4ee021e6f99ba_2:00\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "\t\t     demo: \"true\",\n" +
                    "            server: {\n" +
                    "\"icao_distance\": \"1.82548\",\n" +
                    "\"id\": \"5128581\",\n" +
                    "\"latitude\": \"40.71\",\n" +
                    "\"longitude\": \"-74.01\",\n" +
                    "\"season_map\": \"02.25:naked/04.02:spring/05.02:summer/10.17:autumn/11.22:naked/12.17:winter\",\n" +
                    "\"p\": \"8175133\",\n" +
                    "\"e_digest\": \"ca0242db9123aef4dc2bb5e3f405fb13_-5:00\",\n" +
                    "\"elevation\": \"57\",\n" +
                    "\"e_time_zone\": \"-5:00\",\n" +
                    "\"path\": \"6252001/5128638/5128581\",\n" +
                    "\"landscapes\": {\n" +
                    "\"l\": [\n" +
                    "{\n" +
                    "\"id\": \"640\",\n" +
                    "\"name\": \"Empire State Building\",\n" +
                    "\"v\": \"9\",\n" +
                    "\"geoname_id\": \"5128581\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"id\": \"150\",\n" +
                    "\"name\": \"Liberty Statue\",\n" +
                    "\"geoname_id\": \"5128581\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"id\": \"203\",\n" +
                    "\"name\": \"Lower Manhattan\",\n" +
                    "\"geoname_id\": \"5128581\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"geoname_id\": \"5128581\",\n" +
                    "\"name\": \"New York skyline\",\n" +
                    "\"id\": \"204\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"id\": \"210\",\n" +
                    "\"name\": \"Brooklyn Bridge\",\n" +
                    "\"geoname_id\": \"5128581\"\n" +
                    "},\n" +
                    "{\n" +
                    "\"id\": \"147\",\n" +
                    "\"name\": \"Chrysler Building\",\n" +
                    "\"geoname_id\": \"5128581\"\n" +
                    "}\n" +
                    "]\n" +
                    "},\n" +
                    "\"country_name\": \"United States\",\n" +
                    "\"icao_name\": \"MANHATTAN/DWNTWN\",\n" +
                    "\"name\": \"New York\",\n" +
                    "\"icao_id\": \"KJRB\"\n" +
                    "}\n" +
                    "\t\t  },\n" +
                    "         {\n" +
                    "             \"landscape\": \"com.yowindow.valley\",\n" +
                    "\t\t      \"demo\": \"true\",\n" +
                    "             \"server\": {\n" +
                    "                 \"id\": \"gn:2775220\",\n" +
                    "                 \"name\": \"Innsbruck\",\n" +
                    "                 \"path\": \"2782113/2763586/2775220\",\n" +
                    "                 \"latitude\": \"47.26\",\n" +
                    "                 \"longitude\": \"11.39\",\n" +
                    "                 \"e_time_zone\": \"2:00\",\n" +
                    "                 \"season_map\": \"03.01:naked/03.21:spring/06.21:summer/09.23:autumn/12.01:naked/12.22:winter\",\n" +
                    "                 \"icao_id\": \"LOWI\",\n" +
                    "                 \"e_digest\": \"6c404058d1c87b2fcb325bec9fc4251a_2:00\",\n" +
                    "                 \"currentProviderId\": \"metar\",\n" +
                    "                 \"forecastProviderId\": \"yrno\"\n" +
                    "             }\n" +
                    "         },\n" +
                    "\n" +
                    "\n" +
                    "        {\n" +
                    "            \"landscape\": \"com.yowindow.oriental\",\n" +
                    "\t\t     \"demo\": \"true\",\n" +
                    "\t\t    \"server\": {\n" +
                    "                \"id\": \"gn:1850147\",\n" +
                    "                \"name\": \"Tokyo\",\n" +
                    "                \"path\": \"1861060/1850144/1850147\",\n" +
                    "                \"latitude\": \"35.61\",\n" +
                    "                \"longitude\": \"139.58\",\n" +
                    "                \"e_time_zone\": \"9:00\",\n" +
                    "                \"season_map\": \"02.20:spring/03.20:summer/12.05:autumn/12.20:naked\",\n" +
                    "                \"icao\": \"RJTT\",\n" +
                    "                \"e_digest\": \"676089cc3f26ba1f7b105a10c12e4ad2_9:00\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"landscape\": \"com.yowindow.seaside\",\n" +
                    "\t\t     \"demo\": \"true\",\n" +
                    "\t\t    \"server\": {\n" +
                    "                \"id\": \"gn:5368361\",\n" +
                    "                \"name\": \"Los Angeles\",\n" +
                    "                \"path\": \"6252001/5332921/5368361\",\n" +
                    "                \"latitude\": \"34.05\",\n" +
                    "                \"longitude\": \"-118.24\",\n" +
                    "                \"e_time_zone\": \"-8:00\",\n" +
                    "                \"season_map\": \"02.20:spring/03.20:summer/12.05:autumn/12.20:naked\",\n" +
                    "                \"icao\": \"KCQT\",\n" +
                    "                \"e_digest\": \"b1daac9c30d379a57eb0ef40a30aac65_-8:00\"\n" +
                    "            }\n" +
                    "        },\n" +
                    "        {\n" +
                    "\t\t     \"demo\": \"true\",\n" +
                    "\t\t    \"server\": {\n" +
                    "                \"id\": \"gn:2643743\",\n" +
                    "                \"name\": \"London\",\n" +
                    "                \"path\": \"2635167/6269131/2643743\",\n" +
                    "                \"latitude\": \"51.51\",\n" +
                    "                \"longitude\": \"-0.13\",\n" +
                    "                \"e_time_zone\": \"0:00\",\n" +
                    "                \"season_map\": \"01.01:winter/03.01:naked/03.20:spring/06.21:summer/09.23:autumn/11.15:naked\",\n" +
                    "                \"icao\": \"EGRB\",\n" +
                    "                \"e_digest\": \"48d9ed409545983960adac54f78c8802_00:00\",\n" +
                    "landscapes: {\n" +
                    "l: [\n" +
                    "{\n" +
                    "id: \"558\",\n" +
                    "v: \"2\",\n" +
                    "name: \"Parliament\",\n" +
                    "geoname_id: \"2643743\"\n" +
                    "},\n" +
                    "{\n" +
                    "name: \"Saint Paul Cathedral\",\n" +
                    "v: \"2\",\n" +
                    "geoname_id: \"2643743\",\n" +
                    "id: \"504\"\n" +
                    "},\n" +
                    "{\n" +
                    "name: \"Tower Bridge\",\n" +
                    "v: \"2\",\n" +
                    "geoname_id: \"2643743\",\n" +
                    "id: \"506\"\n" +
                    "},\n" +
                    "{\n" +
                    "id: \"505\",\n" +
                    "name: \"Tower\",\n" +
                    "geoname_id: \"2643743\"\n" +
                    "},\n" +
                    "{\n" +
                    "name: \"London skyline\",\n" +
                    "geoname_id: \"2643743\",\n" +
                    "id: \"502\"\n" +
                    "},\n" +
                    "{\n" +
                    "id: \"501\",\n" +
                    "name: \"Buckingham Palace\",\n" +
                    "geoname_id: \"2643743\"\n" +
                    "}\n" +
                    "]\n" +
                    "}\n" +
                    "            }\n" +
                    "       }\n" +
                    "\t    ]\n" +
                    "       }");

            locations = defaultLocationsJson.getJSONArray("location");
        }
        boolean oxfordFound = false;
        for (int i = 0; i < locations.length(); i++) {
            JSONObject locationJson = locations.getJSONObject(i);

            // The id comes from the nested "server" object and is normalized before the lookup and
            // the comparison. A raw id and its normalized form therefore count as the same
            // location.
            String rawId =  JsonUtil.getAttribute(JsonUtil.getJson(locationJson, "server", false), "id");
            String locationId = LocationUtil.normalizeId(rawId);

            if (RsUtil.equal((Object)locationId, (Object) "gn:2640729")) oxfordFound = true;

            // An existing info is updated in place by readJson and not put again. Only infos
            // created here are added to the collection.
            LocationInfo info = LocationInfoCollection.geti().get(locationId);
            boolean storeToCollection;
            if (info == null) {
                info = new LocationInfo(null);
                storeToCollection = true;
            } else {
                storeToCollection = false;
            }

            // An entry that readJson rejects is skipped. A new info is then dropped and not added.
            boolean ok = info.readJson(locationJson);
            if (!ok) continue;

            if (storeToCollection) {
                LocationInfoCollection.geti().put(info);
            }
        }

        if (!oxfordFound) {
            String json ="        {\n" +
                    "            \"landscape\": \"com.yowindow.village\",\n" +
                    "\t\t    \"server\": {\n" +
                    "                \"id\": \"gn:2640729\",\n" +
                    "                \"name\": \"Oxford\",\n" +
                    "                \"path\": \"2635167/6269131/2640729\",\n" +
                    "                \"latitude\": \"51.75\",\n" +
                    "                \"longitude\": \"-1.26\",\n" +
                    "                \"e_time_zone\": \"01:00\",\n" +
                    "                \"season_map\": \"02.15:naked/04.01:spring/06.01:summer/09.15:autumn/11.01:naked/12.15:winter\",\n" +
                    "                \"icao\": \"EGTK\",\n" +
                    "                \"e_digest\": \"c2f98733a6e2bbcce98286a1694b0d47_01:00\"\n" +
                    "            }\n" +
                    "        }\n" +
                    "\t    ]\n" +
                    "    }";

            JSONObject oxfordJson = new JSONObject(json);
            LocationInfo oxfordInfo = new LocationInfo(null);
            if (!oxfordInfo.readJson(oxfordJson)) {
                throw new RuntimeException("oxford data are broken");
            }

            LocationInfoCollection.geti().put(oxfordInfo);
        }
    }

    /**
     * Runs after each location change, in this order: collect referenced ids, delete stale
     * downloaded photo landscapes, drop the legacy "locations" node, purge unused database rows,
     * then check the fixed home. The ids are collected before purging, so the home check sees
     * exactly the set that was kept.
     */
    private void handleLocationInfosUpdate() {
		HashSet<String> collectedIds = collectLocationIds();

        // The ids of the collection's entries are cloned, so the pruning below does not loop over
        // a live view of the collection.
        Set<String> ids = LocationInfoCollection.geti().cloneCollectedIds();
        collectUsedLandscapeIds(ids);
        purgeUnusedDownloadedLandscapes(ids);

		// The node is looked up in the loaded data but removed from geti()'s data. Once locations
		// live in the database, the JSON copy is no longer written back.
		JSONObject v = JsonUtil.findNode(ConfigStore.getLoaded().getData(), "locations");
		if (v != null) {
            Logger.info("Options", "handleLocationInfosUpdate: dropping locations node");
            JSONObject root = ConfigStore.geti().getData();
            JsonUtil.removeNode(root, "locations");
		}

        purgeLocations();

		// A fixed home id must appear in the collected ids and have an info in the collection;
		// otherwise this throws. The id is compared exactly as returned, while collectLocationIds
		// adds its normalized form.
		String homeId = host.getLocationManager().getFixedHomeId();
		boolean homeTaken = false;
		for (String id : collectedIds) {
			LocationInfo info = LocationInfoCollection.geti().get(id);
			if (homeId != null && RsUtil.equal((Object)homeId, (Object)id)) {
				homeTaken = true;
				if (info == null) {
					throw new RuntimeException("no info for home id=" + homeId);
				}
			}
		}
		
		if (homeId != null && !homeTaken) {
			throw new RuntimeException("home id was not collected");
		}
	}

    /**
     * Deletes database rows for collection entries that collectLocationIds does not reach.
     * Example: the collection holds A, B and C and only A and C are referenced, so only B is
     * passed to removeEntitiesInDb. The collection itself is not changed here.
     */
    private void purgeLocations() {
        HashSet<String> locationIds = collectLocationIds();
        Map<String, LocationInfo> infoMap = LocationInfoCollection.geti().getMap();
        List<String> toRemove = new ArrayList<>();
        for (String locationId : infoMap.keySet()) {
            // The ids are normalized before the test because the collected set holds only
            // normalized ids.
            locationId = LocationUtil.normalizeId(locationId);
            if (locationIds.contains(locationId)) continue;

            toRemove.add(locationId);
        }

        // When nothing is unused, no log line is written and the cache is not called.
        if (toRemove.isEmpty()) return;

        Logger.info("Options", "purgeLocations: locations unused %d of %d", toRemove.size(), infoMap.size());

        LocationEntityCache.geti().removeEntitiesInDb(toRemove);
    }

    /**
     * Must be called on the main thread, and asserts it. Renames landscape ids in every location,
     * in the geolocation and in the wallpaper setting. The keys of idMap are old ids and the
     * values are new ones: with {"x" → "y"}, a location whose landscape id is "x" is set to "y"
     * and applied.
     */
    @UiThread
    public void updateLandscapeReferences(Map<String, String> idMap) {
        Logger.info("Options", "updateLandscapeReferences");
        RsUtil.assertMainThread();

        LocationInfoCollection locationInfoCollection = LocationInfoCollection.geti();
        boolean dirty = false;
        // The loop runs over a cloned id set, so info.apply() is free to change the collection.
        for (String locationId : locationInfoCollection.cloneCollectedIds()) {
            LocationInfo info = locationInfoCollection.get(locationId);
            String oldLandscapeId = info.getLandscapeId();
            if (idMap.containsKey(oldLandscapeId)) {
                info.setLandscapeId(idMap.get(oldLandscapeId));
                Logger.info("Options", "updateLandscapeReferences: updating landscapeId=%s, locationId=%s", oldLandscapeId, locationId);
                info.apply();
                dirty = true;
            }
        }

        // The geolocation is taken from the global Host model, not from the host field, and may be
        // null.
        LocationManager locationManager = Host.geti().getModel().getLocationManager();
        GeoLocationInfo geoLocationInfo = locationManager.getGeoLocationInfo();
        if (geoLocationInfo != null) {
            String oldLandscapeId = geoLocationInfo.getLandscape();
            if (idMap.containsKey(oldLandscapeId)) {
                geoLocationInfo.setLandscape(idMap.get(oldLandscapeId));
                Logger.info("Options", "updateLandscapeReferences: updating landscapeId=%s in geolocation", oldLandscapeId);
                geoLocationInfo.apply();
                dirty = true;
            }
        }

        // The location manager is invalidated and applied only when a location or the geolocation
        // actually changed. The wallpaper update below does not set the flag.
        if (dirty) {
            locationManager.invalidate();
            locationManager.apply();
        }

        String wallpaperLandscapeId = WallpaperLandscape.getLandscapeId();
        if (!TextUtils.isEmpty(wallpaperLandscapeId) && idMap.containsKey(wallpaperLandscapeId)) {
            WallpaperLandscape.setLandscapeId(idMap.get(wallpaperLandscapeId));
        }
    }

    /**
     * Deletes subfolders of the downloaded landscape directory that nothing references and that
     * were last stamped at least three days ago. A folder is kept if it is not a directory, if its
     * name is a retained short id, or if it has no timestamp.
     */
    private void purgeUnusedDownloadedLandscapes(Set<String> ids) {
        File parentDir = LandscapeServer.resolveFile("landscape");
        // With no download directory there is nothing to delete and nothing to collect.
        if (!parentDir.exists()) return;

        // Holds short photo-landscape ids parsed from each http landscape id still in use. Folder
        // names are compared with this set.
        final Set<String> retainIdSet = new HashSet<>();

        LocationInfoCollection infoList = LocationInfoCollection.geti();
        for (String id : ids) {
            LocationInfo info = infoList.get(id);
            String landscapeId = info.resolveLandscapeId();
            // "#global" and null mean the location has no photo landscape of its own, so nothing
            // is retained for it.
            if (landscapeId == null || RsUtil.equal((Object) landscapeId, (Object) "#global")) continue;
            if (landscapeId.startsWith("http")) {
                retainIdSet.add(PhotoLandscape.parseShortId(landscapeId));
            }
        }

        // The default favorite, the wallpaper landscape and the geolocation landscape keep their
        // folders too. Bundled ids, which start with the package-style prefix, are never retained
        // this way.
        FavoriteLandscapes favorites = host.getFavoriteLandscapes();
        String landscapeId = favorites.getDefaultId();
        if (!TextUtils.isEmpty(landscapeId) && !landscapeId.startsWith("com.yowindow") && landscapeId.startsWith("http")) {
            retainIdSet.add(PhotoLandscape.parseShortId(landscapeId));
        }

        landscapeId = WallpaperLandscape.getLandscapeId();
        if (!TextUtils.isEmpty(landscapeId) && !landscapeId.startsWith("com.yowindow") && landscapeId.startsWith("http")) {
            retainIdSet.add(PhotoLandscape.parseShortId(landscapeId));
        }

        GeoLocationInfo geoLocationInfo = Host.geti().getModel().getLocationManager().getGeoLocationInfo();
        if (geoLocationInfo != null) {
            landscapeId = geoLocationInfo.getLandscape();
            if (landscapeId != null && !landscapeId.startsWith("com.yowindow") && landscapeId.startsWith("http")) {
                retainIdSet.add(PhotoLandscape.parseShortId(landscapeId));
            }
        }

        // The filter is called once per entry name in the parent directory. Entries for which it
        // returns true are the ones deleted.
        File[] fileList = parentDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String id) {
                if (!new File(file, id).isDirectory()) return false;
                if (retainIdSet.contains(id)) return false;

                String url = LandscapeServer.resolvePhotoLandscapeUrl(id);
                long timestamp = LandscapeTimestamps.get(url);
                // A zero timestamp means LandscapeTimestamps holds no time for that URL. Such
                // folders are kept, not treated as very old.
                if (timestamp == 0) return false;

                // Example: a folder stamped four days ago has a diff of 345,600,000 ms, which is
                // at least the 259,200,000 ms of three days, so it is deleted. One stamped two
                // days ago is kept.
                long diff = System.currentTimeMillis() - timestamp;
                return diff >= TimeUnit.DAYS.toMillis(3);
            }
        });

        // File.listFiles returns null on an I/O error, and the pass then deletes nothing.
        if (fileList == null) return;

        if (fileList.length > 0) {
            Logger.info("Options", "purgeUnusedDownloadedLandscapes: total to remove %d", fileList.length);
        }

        for (File dir : fileList) {
            Logger.log("purgeUnusedDownloadedLandscapes: removing " + dir.getAbsolutePath());
            FileUtil.deleteRecursive(dir);
        }
    }

    /**
     * Builds the set of normalized location ids that must be kept. It holds the host's referenced
     * ids, the fixed home, every location with a station, a landscape or a name, and the city id
     * of each of those. The set returned by the host is added to directly.
     */
    private HashSet<String> collectLocationIds() {
		HashSet<String> locationIds = host.getReferencedLocationIds();
		
		String homeId = host.getLocationManager().getFixedHomeId();
		if (homeId != null) {
			locationIds.add(LocationUtil.normalizeId(homeId));
		}
		
		// plus locations that carry a station, a landscape or a name
		Map<String, LocationInfo> infoMap = LocationInfoCollection.geti().getMap();
		for (Map.Entry<String, LocationInfo> entry: infoMap.entrySet()) {
			String locationId = entry.getKey();
			locationId = LocationUtil.normalizeId(locationId);
			LocationInfo info = entry.getValue();
            String landscapeId = info.getLandscapeId();
            // By operator precedence this reads as (no station && no landscape && no name) ||
            // already collected. A location is added when it has any one of the three and is not
            // yet in the set.
            if (info.getStationInfo() == null
                    && landscapeId == null
                    && !info.hasName()
                    || locationIds.contains(locationId)) continue;

			locationIds.add(locationId);
		}

		// collect cityId refs
        HashSet<String> cityIds = new HashSet<>();
		// City ids go into a separate set and are merged after the loop. Adding them inside the
		// loop would change the set while it is being iterated.
		for(String locationId: locationIds) {
			LocationInfo info = LocationInfoCollection.geti().get(locationId);
            if (info == null) {
                // A referenced id with no info is reported and skipped, not thrown on. Startup
                // therefore survives a dangling reference here, while handleLocationInfosUpdate
                // still throws for a missing home.
                Logger.reportError("info is null", "locationId=" + locationId + ", fixedHomeId=" + homeId);
                continue;
            }
			String cityId = info.getServerInfo().getCityId();
			if (cityId != null) {
                cityIds.add(LocationUtil.normalizeId(cityId));
            }
		}
		
		locationIds.addAll(cityIds);
		
		return locationIds;
	}
	
	private void collectUsedLandscapeIds(Set<String> set) {
        HashSet<String> hashSet = new HashSet<>();

        for (String locationId : set) {
            LocationInfo info = LocationInfoCollection.geti().get(locationId);
            String landscapeId = info.getLandscapeId();
            if (RsUtil.equal((Object) landscapeId, (Object) "#global")) continue;
            if (TextUtils.isEmpty(landscapeId)) continue;
            if (!UriUtil.isFileUri(landscapeId) && !landscapeId.startsWith("/")) continue;
            if (UriUtil.isFileUri(landscapeId)) {
                landscapeId = landscapeId.replace("file://", "");
            }
            hashSet.add(landscapeId);
        }

        FavoriteLandscapes favorites = host.getFavoriteLandscapes();
        String landscapeId = favorites.getDefaultId();
        if (!TextUtils.isEmpty(landscapeId) && (UriUtil.isFileUri(landscapeId) || landscapeId.startsWith("/"))) {
            hashSet.add(landscapeId.replace("file://", ""));
        }

        landscapeId = WallpaperLandscape.getLandscapeId();
        if (!TextUtils.isEmpty(landscapeId) && (UriUtil.isFileUri(landscapeId) || landscapeId.startsWith("/"))) {
            hashSet.add(landscapeId.replace("file://", ""));
        }
    }

    /**
     * Fills the recent and favorite lists of LocationManager from the options. A missing list
     * defaults to the six demo city ids, and then hasFixedHome is set from the result.
     */
    private void loadRecentAndFavoriteLocations() throws JSONException {
		// The same sample object serves as the default for both lists. Each use parses it again,
		// so the two lists never share one JSONObject.
		String locationsJsonSample = "\t\t    {" +
				"\t\t      location: [ " +
				"\t\t\t\t{id:\"gn:3067696\"},\n" +
				"\t\t\t\t{id:\"gn:5128581\"},\n" +
				"\t\t\t\t{id:\"gn:2775220\"},\n" +
				"\t\t\t  \t{ id:\"gn:1850147\"},\n" +
				"\t\t\t  \t{ id:\"gn:5368361\"},\n" +
				"\t\t      \t{ id:\"gn:2643743\"}\n" +
				"\t\t\t\t]\n" +
				"\t\t    }";

		ConfigStore options = ConfigStore.getLoaded();
        LocationManager locationManager = host.getLocationManager();
		JSONObject recentLocations = (JSONObject)JsonUtil.findValue(options.getData(), "recentLocations");
		JSONObject favoriteLocations = (JSONObject)JsonUtil.findValue(options.getData(), "favoriteLocations");
		// "Clean state" means favorites were saved but recents never were. The recents are then
		// seeded from the favorites JSON, with RsConfig.recentLocationsOption passed as the extra
		// argument. In every other case a missing node is replaced by the sample, so both lists
		// exist.
		boolean cleanState = false;
		if (favoriteLocations != null && recentLocations == null) {
			cleanState = true;
		}

		if (!cleanState) {
			if (recentLocations == null) {
				recentLocations = new JSONObject(locationsJsonSample);
			}
			
			if (favoriteLocations == null) {
				favoriteLocations = new JSONObject(locationsJsonSample);
			}
		}
		
		if (cleanState) {
			locationManager.readRecentLocationsJson(favoriteLocations, RsConfig.recentLocationsOption);
		} else {
			locationManager.readRecentLocationsJson(recentLocations);
		}
		
		// Favorites are read after recents whatever the state, and apply() commits both together.
		locationManager.readFavoriteLocationsJson(favoriteLocations);

		locationManager.apply();
		// Set after apply() so it reflects the home id found in the favorites that were just read.
		host.hasFixedHome = locationManager.getFixedHomeId() != null;
	}
	
	/**
	 * Rebuilds both list nodes from LocationManager state. Each old node is removed, an empty
	 * object is attached, and the writer fills that attached object, so no second put is needed.
	 * This throws if the options data is missing.
	 */
	private void saveFavoriteAndRecentLocations() {
		ConfigStore options = ConfigStore.geti();
        if (options.getData() == null) {
			throw new IllegalStateException("ConfigStore.getData() is null");
		}

        LocationManager locationManager = host.getLocationManager();

        // favorite locations
        JsonUtil.removeNode(options.getData(), "favoriteLocations");
		JSONObject errandJson = new JSONObject();
		JsonUtil.putNode(options.getData(), "favoriteLocations", errandJson);
		locationManager.writeFavoriteLocationsJson(errandJson);

		// recent locations
        JsonUtil.removeNode(options.getData(), "recentLocations");
		errandJson = new JSONObject();
		JsonUtil.putNode(options.getData(), "recentLocations", errandJson);
		locationManager.writeRecentLocationsJson(errandJson);
	}

    /**
     * Clears the favorites and refills them with the bundled landscapes. Favorites picked by the
     * user are not restored from options by this loader.
     */
    private void resetFavoriteLandscapes() {
        host.getFavoriteLandscapes().clear();
        addBundledLandscapes(host);
    }

    /**
	 * Puts the bundled landscapes into the collection and adds them to favorites.
	 */
	private void addBundledLandscapes(HostModel appFlags) {
        FavoriteLandscapes res = appFlags.getFavoriteLandscapes();
        BundledLandscapes.Entry[] array = BundledLandscapes.entries;

        for (int i = 0; i < array.length; i++) {
            LandscapeInfo info = BundledLandscapes.createInfo("landscape", array[i]);
            // A bundled entry for which createInfo returns null is skipped, so it is neither
            // registered nor made a favorite.
            if (info == null) continue;

            LandscapeInfoCollection.geti().put(info);
            res.add(info.getId());
        }
	}
	
	/**
	 * Replaces the "landscapes" node with the default favorite id as the attribute "default" and
	 * with the collection's JSON in the "landscape" array. The removal first means no stale
	 * entries survive.
	 */
	private void saveLandscapes() {
		ConfigStore options = ConfigStore.geti();
		FavoriteLandscapes favoriteLandscapes = host.getFavoriteLandscapes();
		LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
		JsonUtil.removeNode(options.getData(), "landscapes");
		JSONObject node = JsonUtil.getJson(options.getData(), "landscapes", true);
		JsonUtil.setAttribute(node, "default", favoriteLandscapes.getDefaultId());
		JSONArray arrayNode = JsonUtil.getArray(node, "landscape", true);
		collection.writeJson(arrayNode);
	}

	/**
	 * Weather settings are optional; when there is no "weather" node, WeatherManager keeps its
	 * current state.
	 */
	private void loadWeather() {
        ConfigStore config = ConfigStore.getLoaded();
        WeatherManager weatherManager = WeatherManager.geti();

        JSONObject json = (JSONObject)JsonUtil.findValue(config.getData(), "weather");
		if (json == null)
			return;
        weatherManager.readJson(json);
	}

    /**
     * Both "landscapes" and its "landscape" array must exist; otherwise the collection keeps only
     * what was put into it earlier.
     */
    private void loadLandscapes() throws JSONException {
        ConfigStore options = ConfigStore.getLoaded();
        LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
        JSONObject landscapesJson = (JSONObject)JsonUtil.findValue(options.getData(), "landscapes");
        if (landscapesJson == null) return;

        JSONArray landscapesArray = (JSONArray)JsonUtil.findValue(landscapesJson, "landscape");
        if (landscapesArray == null) return;

        collection.readJson(landscapesArray);
    }
	
	/**
	 * Widget state is read only when a "widgets" node exists.
	 */
	private void loadWidgets() throws JSONException  {
		ConfigStore options = ConfigStore.getLoaded();
		WidgetController widgets = host.getWidgetController();
		JSONObject widgetsJson = (JSONObject)JsonUtil.findValue(options.getData(), "widgets");
		if (widgetsJson != null) 
			widgets.readJson(widgetsJson);
	}
	
	/**
	 * When the options data is missing, the problem is logged to Crashlytics and the save is
	 * skipped instead of throwing. The old "widgets" node is then replaced by a fresh object that
	 * the controller fills.
	 */
	private void saveWidgets() throws JSONException {
		ConfigStore options = ConfigStore.geti();
		if (options.getData() == null) {
            Crashlytics.logException(new IllegalStateException("options.getData() is null, skipped"));
            return;
        }
		WidgetController widgets = host.getWidgetController();
		JsonUtil.removeNode(options.getData(), "widgets");
		JSONObject widgetsJson = new JSONObject();
		options.getData().put("widgets", widgetsJson);
		widgets.writeJson(widgetsJson);
	}

    private void loadUnitSystem() throws JSONException {
		// falls back to the default unit system when none is stored
		JSONObject unitSystemJson = JsonUtil.findNode(ConfigStore.getLoaded().getData(), "unitSystem");
		String unitSystemId = null;
		if (unitSystemJson != null) {
			unitSystemId = JsonUtil.getAttribute(unitSystemJson, "selected");
		}
		
		// The id comes from "unitSystem/selected" and falls back to the UnitManager default when
		// either is absent.
		if (unitSystemId == null) {
			unitSystemId = UnitManager.geti().getDefaultId();
		}
		
		UnitSystem unitSystem = UnitManager.geti().getUnitSystem(unitSystemId);
		// An unknown stored id is logged and replaced with "us".
		if (unitSystem == null) {
            Logger.error("Unexpected unit system, id=" + unitSystemId);
			unitSystemId = "us";
			unitSystem = UnitManager.geti().getUnitSystem(unitSystemId);
		}
		
		// override unit system with saved user settings
		if (RsUtil.equal((Object)unitSystemId, (Object)"custom")) {
			// Only the "custom" system reads user overrides, from the nested customUnitSystem
			// node, and applies them before selection. Without that node the custom system is
			// selected with whatever values it holds.
			JSONObject j = JsonUtil.findNode(unitSystemJson, "customUnitSystem");
			if (j == null) {
                Logger.error("customUnitSystem node missing");
			} else {
				unitSystem.readJson(j);
				unitSystem.apply();
			}
		}		
		UnitManager.geti().select(unitSystemId);
	}

	private void saveUnitSystem() throws JSONException {
		// obtainNode is used here, so the unitSystem node is there to write into even on the first
		// save.
		JSONObject unitSystemJson = JsonUtil.obtainNode(ConfigStore.geti().getData(), "unitSystem");
		UnitSystem unitSystem = UnitManager.geti().getSelectedUnitSystem();
		String unitSystemId = unitSystem.getId();
		JsonUtil.setAttribute(unitSystemJson, "selected", unitSystemId);
		// The custom values are written only for the "custom" system, which matches what
		// loadUnitSystem reads back.
		if (RsUtil.equal((Object)unitSystemId, (Object)"custom")) {
			JSONObject customJson = JsonUtil.getJson(unitSystemJson, "customUnitSystem", true);
			unitSystem.writeJson(customJson);
		}
	}

    /**
     * Delegates to transferProviderIds; load() calls it after options are read.
     */
    private void applyProviders(HostModel host) {
        transferProviderIds(host);
    }

    /**
     * moves provider ids from geoLocationInfo to weather
     */
    private void transferProviderIds(HostModel host) {
        WeatherManager weatherManager = WeatherManager.geti();
        GeoLocationInfo geoLocationInfo = host.getLocationManager().getGeoLocationInfo();
        // Each provider id found on the geolocation is copied to WeatherManager and then cleared
        // on the geolocation. A later run finds null and leaves the weather settings as they are.
        String value = geoLocationInfo.getCurrentProviderId();
        if (value != null) {
            weatherManager.setCurrentProviderId(value);
            geoLocationInfo.setCurrentProviderId(null);
        }
        value = geoLocationInfo.getForecastProviderId();
        if (value != null) {
            weatherManager.setForecastProviderId(value);
            geoLocationInfo.setForecastProviderId(null);
        }
    }
}
