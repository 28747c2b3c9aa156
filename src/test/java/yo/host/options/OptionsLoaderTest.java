package yo.host.options;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.json.JsonUtil;

import yo.host.Host;
import yo.host.model.HostModel;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.database.LocationDao;
import yo.lib.model.location.database.LocationDatabaseHolder;
import yo.lib.model.location.database.LocationEntity;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;

/** The options and locations load that the app starts (App -> Host -> OptionsLoader on a worker thread). */
@RunWith(RobolectricTestRunner.class)
public class OptionsLoaderTest {
    private static final String[] BUILT_IN = {"gn:3067696", "gn:5128581", "gn:2775220", "gn:1850147", "gn:5368361", "gn:2643743"};

    @Before
    public void started() {
        Host.geti().waitLoaded();
        ShadowLooper.idleMainLooper();
    }

    private static LocationDao dao() {
        return LocationDatabaseHolder.geti().getDatabase().locationDao();
    }

    private static List<String> dbIds() {
        List<String> ids = new ArrayList<>();
        for (LocationEntity entity : dao().getAll()) {
            ids.add(entity.locationId);
        }
        return ids;
    }

    @Test
    public void firstLoadMigratesBuiltInLocationsAndSecondLoadRestoresFromDatabase() {
        List<String> ids = dbIds();
        for (String id : BUILT_IN) {
            assertNotNull(id, LocationInfoCollection.geti().get(id));
            assertTrue(id, ids.contains(id));
        }
        // Oxford is always added
        assertEquals("Oxford", LocationInfoCollection.geti().get("gn:2640729").getName());

        // a later start reads the database only: a row removed there stays gone
        for (LocationEntity entity : dao().getAll()) {
            if (entity.locationId.equals("gn:1850147")) dao().deleteAll(entity);
        }
        LocationInfoCollection.init();
        LandscapeInfoCollection.init();
        new OptionsLoader(new HostModel(Host.geti().getLicense())).load();
        assertNull(LocationInfoCollection.geti().get("gn:1850147"));
        assertNotNull(LocationInfoCollection.geti().get("gn:3067696"));
        assertNotNull(LocationInfoCollection.geti().get("gn:2640729"));
    }

    @Test
    public void favoriteChangeRewritesOptionsFileOnMainThreadOnly() throws Exception {
        final LocationManager manager = Host.geti().getModel().getLocationManager();
        manager.readFavoriteLocationsJson(new JSONObject("{location: [{id: \"gn:2640729\"}, {id: \"gn:3067696\"}]}"));
        manager.invalidate();
        manager.apply();
        ShadowLooper.idleMainLooper();

        File file = new File(Host.geti().app.getFilesDir(), "options.json");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        String favorites = JsonUtil.findNode(saved, "favoriteLocations").toString();
        assertTrue(favorites, favorites.contains("gn:2640729") && favorites.contains("gn:3067696"));
        assertFalse(favorites, favorites.contains("gn:1850147"));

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
        worker.join(10000);
        assertNotNull(error[0]);
        assertEquals("Not a main thread", error[0].getMessage());
    }
}
