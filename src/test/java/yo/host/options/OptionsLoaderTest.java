/*
 * Runs against the host after its load has finished, including the step that load posts to the
 * main looper. It checks the first-load migration of built-in locations into the location
 * database, and that a later load restores only what that database holds. It also covers purging
 * unreferenced rows and old landscape folders after a location change, and rewriting options.json
 * when units, favourites or the default landscape change. Finally it checks that applying the
 * location manager off the main thread throws. All tests share the process-wide Host, collections
 * and database, so each one leaves or restores state that the next can rely on.
 */
package yo.host.options;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.json.JsonUtil;
import rs.lib.unit.UnitManager;

import yo.host.Host;
import yo.host.model.HostModel;
import yo.host.options.debugsettings.LandscapeTimestamps;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.database.LocationDao;
import yo.lib.model.location.database.LocationDatabaseHolder;
import yo.lib.model.location.database.LocationEntity;
import yo.lib.model.server.LandscapeServer;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;

/** The options and locations load that the app starts (App -> Host -> OptionsLoader on a worker thread). */
@RunWith(RobolectricTestRunner.class)
public class OptionsLoaderTest {
    /**
     * Location ids that the first load must put into both the in-memory collection and the
     * database.
     */
    private static final String[] BUILT_IN = {"gn:3067696", "gn:5128581", "gn:2775220", "gn:1850147", "gn:5368361", "gn:2643743"};

    @Before
    public void started() throws InterruptedException {
        Host.geti().waitLoaded();
        // the load thread posts the host's after-load step (the options' save listener) to the main looper as it ends
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // getAllStackTraces lists only live threads, so a load that already ended is skipped;
            // otherwise wait up to 10 s for it.
            if (thread.getName().equals("host-load")) thread.join(10000);
        }
        // Runs the after-load step the thread posted, so options saves triggered by the tests
        // actually happen.
        ShadowLooper.idleMainLooper();
    }

    private static LocationDao dao() {
        return LocationDatabaseHolder.geti().getDatabase().locationDao();
    }

    /**
     * The locationId of every stored row, in the order the DAO returns them.
     */
    private static List<String> dbIds() {
        List<String> ids = new ArrayList<>();
        for (LocationEntity entity : dao().getAll()) {
            ids.add(entity.locationId);
        }
        return ids;
    }

    @Test
    public void firstLoadMigratesBuiltInLocationsAndSecondLoadRestoresFromDatabase() {
        // Snapshot taken before the deletion below changes the database.
        List<String> ids = dbIds();
        for (String id : BUILT_IN) {
            assertNotNull(id, LocationInfoCollection.geti().get(id));
            assertTrue(id, ids.contains(id));
        }
        // Oxford is always added
        assertEquals("Oxford", LocationInfoCollection.geti().get("gn:2640729").getName());

        // a later start reads the database only: a row removed there stays gone
        for (LocationEntity entity : dao().getAll()) {
            // Removes only the one row; the other built-in rows and Oxford stay stored.
            if (entity.locationId.equals("gn:1850147")) dao().deleteAll(entity);
        }
        // Both collections are re-initialised before a new OptionsLoader with a fresh HostModel
        // runs, so the entries found afterwards come from that load.
        LocationInfoCollection.init();
        LandscapeInfoCollection.init();
        new OptionsLoader(new HostModel(Host.geti().getLicense())).load();
        // The deleted row is not re-created from the built-in list, while stored rows come back.
        assertNull(LocationInfoCollection.geti().get("gn:1850147"));
        assertNotNull(LocationInfoCollection.geti().get("gn:3067696"));
        assertNotNull(LocationInfoCollection.geti().get("gn:2640729"));
    }

    @Test
    public void locationChangePurgesUnreferencedRowsAndOldDownloadedLandscapes() throws Exception {
        File old = LandscapeServer.resolveFile("landscape/11");
        File recent = LandscapeServer.resolveFile("landscape/12");
        // mkdirs returns true only when it creates the folder, so both folders must be new here.
        assertTrue(old.mkdirs() && recent.mkdirs());
        // One day is 86,400,000 ms; landscape 11 is stamped four days ago and 12 two days ago, so
        // the purge cut-off lies between the two.
        long day = 24 * 3600000L;
        LandscapeTimestamps.set(LandscapeServer.resolvePhotoLandscapeUrl("11"), System.currentTimeMillis() - 4 * day);
        LandscapeTimestamps.set(LandscapeServer.resolvePhotoLandscapeUrl("12"), System.currentTimeMillis() - 2 * day);
        // a stored location with no name, landscape or station that no list refers to
        LocationEntity row = new LocationEntity();
        row.locationId = "gn:99";
        // The row has only a server id and name, and it goes into both the collection and the
        // database without being added to any location list.
        row.locationInfo = new LocationInfo(null);
        row.locationInfo.readJson(new JSONObject("{server: {id: 'gn:99', name: 'Nowhere'}}"));
        LocationInfoCollection.geti().put(row.locationInfo);
        dao().insertAll(row);

        LocationManager manager = Host.geti().getModel().getLocationManager();
        // invalidate followed by apply is the change that starts the purge checked below.
        manager.invalidate();
        manager.apply();
        // Polls up to 300 rounds of idle plus 10 ms while the unreferenced row is still stored.
        for (int i = 0; i < 300 && dbIds().contains("gn:99"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertFalse(dbIds().contains("gn:99"));
        // A built-in location that the lists still refer to must survive the purge.
        assertTrue(dbIds().contains("gn:3067696"));
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    private static JSONObject savedOptions() throws Exception {
        File file = new File(Host.geti().app.getFilesDir(), "options.json");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void unitSystemChangeIsSavedInTheOptions() throws Exception {
        String id = UnitManager.geti().getSelectedUnitSystem().getId();
        // Picks whichever of "us" and "metric" is not selected now; any other current id also
        // leads to "us".
        String other = "us".equals(id) ? "metric" : "us";
        UnitManager.geti().select(other);
        try {
            // The saved file is read only after the main looper has run the posted save.
            ShadowLooper.idleMainLooper();
            assertEquals(other, JsonUtil.getAttribute(JsonUtil.findNode(savedOptions(), "unitSystem"), "selected"));
        } finally {
            // Restores the previous unit system so later tests see the starting selection.
            UnitManager.geti().select(id);
        }
    }

    @Test
    public void updateLandscapeReferencesRemapsTheLocationsLandscape() {
        LocationInfo prague = LocationInfoCollection.geti().get("gn:3067696");
        String old = prague.getLandscapeId();
        assertNotNull(old);
        Map<String, String> map = new HashMap<>();
        map.put(old, "http://example/landscape/7");
        // The map takes the location's current landscape id to the new URL; the LocationInfo
        // object fetched above is changed in place.
        new OptionsLoader(Host.geti().getModel()).updateLandscapeReferences(map);
        assertEquals("http://example/landscape/7", prague.getLandscapeId());
    }

    @Test
    public void favoriteChangeRewritesOptionsFileOnMainThreadOnly() throws Exception {
        final LocationManager manager = Host.geti().getModel().getLocationManager();
        // Replaces the favourites with just these two ids, so an earlier built-in favourite must
        // disappear from the saved node.
        manager.readFavoriteLocationsJson(new JSONObject("{location: [{id: \"gn:2640729\"}, {id: \"gn:3067696\"}]}"));
        manager.invalidate();
        manager.apply();
        ShadowLooper.idleMainLooper();

        File file = new File(Host.geti().app.getFilesDir(), "options.json");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        String favorites = JsonUtil.findNode(saved, "favoriteLocations").toString();
        assertTrue(favorites, favorites.contains("gn:2640729") && favorites.contains("gn:3067696"));
        assertFalse(favorites, favorites.contains("gn:1850147"));

        // a favourite landscape change rewrites the landscapes node
        String landscapeId = LandscapeInfoCollection.geti().getAll().get(1).getId();
        Host.geti().getModel().getFavoriteLandscapes().setDefaultId(landscapeId);
        ShadowLooper.idleMainLooper();
        saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals(landscapeId, JsonUtil.getAttribute(JsonUtil.findNode(saved, "landscapes"), "default"));

        // A one-element array lets the worker's Runnable hand its exception back to the test
        // thread.
        final Throwable[] error = new Throwable[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.invalidate();
                    manager.apply();
                } catch (Throwable e) {
                    error[0] = e;
                }
            }
        });
        worker.start();
        // Waits at most 10 s; the apply off the main thread must have thrown with exactly this
        // message.
        worker.join(10000);
        assertNotNull(error[0]);
        assertEquals("Not a main thread", error[0].getMessage());
    }
}
