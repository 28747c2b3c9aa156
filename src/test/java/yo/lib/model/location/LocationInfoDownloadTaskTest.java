/*
 * Tests the task that downloads a location's info, puts it into LocationInfoCollection and saves
 * it to the location database. startModel sets up the model in a fixed order: the two database
 * holders, the collections, the weather manager and the entity cache, and then points YoServer at
 * a local StubServer. WeatherTest reuses startModel and waitFinish. Each test downloads through a
 * fresh LocationManager, then checks the task's result, the collection and the rows read straight
 * from the DAO.
 */
package yo.lib.model.location;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import yo.lib.model.location.database.LocationDatabaseHolder;
import yo.lib.model.location.database.LocationEntity;
import yo.lib.model.location.database.LocationEntityCache;
import yo.lib.model.server.LandscapeServer;
import yo.lib.model.server.YoServer;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.server.stub.StubServer;
import rs.lib.task.Task;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationInfoDownloadTaskTest {
    private StubServer myServer;

    /** The model part of the host's start, on a fresh database, with the server stand-in. */
    public static StubServer startModel() throws Exception {
        // The holders come first because the collections and the entity cache are built on top of
        // them; the landscape save in the first test relies on the entity cache watching the
        // collection after observeLocationInfoCollection.
        LocationDatabaseHolder.init(RuntimeEnvironment.getApplication());
        yo.lib.model.weather.cache.WeatherDatabaseHolder.init(RuntimeEnvironment.getApplication());
        LocationInfoCollection.init();
        yo.lib.model.weather.WeatherManager.init();
        LocationEntityCache.init();
        LocationEntityCache.geti().observeLocationInfoCollection();
        StubServer server = StubServer.start(0);
        // Every download in these tests goes to the URL of this running StubServer, so each test
        // must stop it in tearDown.
        YoServer.geti().setServerUrl(server.getUrl());
        return server;
    }

    /** Waits, idling the main looper, until the task has finished (worker threads finish on it). */
    public static void waitFinish(Task task) throws InterruptedException {
        // Runs at most 1000 rounds of 10 ms, about ten seconds; each round runs the queued
        // main-looper messages, because a task is only marked finished once its end is posted
        // there.
        for (int i = 0; i < 1000 && !task.isFinished(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A task still running after the last round fails the test here instead of returning half
        // done.
        assertTrue("task finished", task.isFinished());
    }

    @Before
    public void setUp() throws Exception {
        myServer = startModel();
    }

    @After
    public void tearDown() {
        myServer.stop();
    }

    /**
     * Returns the finished task whether it succeeded or failed, so callers check isSuccess
     * themselves.
     */
    private LocationInfoDownloadTask download(ServerLocationInfoRequest request) throws InterruptedException {
        LocationInfoDownloadTask task = new LocationInfoDownloadTask(request, new LocationManager());
        task.start();
        waitFinish(task);
        return task;
    }

    /**
     * Reads every row from the DAO, keyed by locationId; each row's stored info must carry the
     * same id as its key, so a mismatch fails inside this helper.
     */
    private Map<String, LocationInfo> stored() {
        Map<String, LocationInfo> rows = new HashMap<>();
        for (LocationEntity e : LocationDatabaseHolder.geti().getDatabase().locationDao().getAll()) {
            rows.put(e.locationId, e.locationInfo);
            assertEquals(e.locationId, e.locationInfo.getId());
        }
        return rows;
    }

    @Test
    public void downloadByIdAddsTheLocationAndItsCityAndSavesThem() throws Exception {
        // a stored New York with an old digest is replaced by the city download, and the new info is watched for saving
        LocationInfo oldCity = new LocationInfo(null);
        oldCity.readJson(new org.json.JSONObject("{server: {id: '5128581', name: 'NY', e_time_zone: '-5:00', e_digest: 'old'}}"));
        LocationInfoCollection.geti().put(oldCity);
        LocationInfoDownloadTask task = download(new ServerLocationInfoRequest("gn:5125771"));
        assertTrue(task.isSuccess());
        LocationInfo info = LocationInfoCollection.geti().get("gn:5125771");
        // assertSame shows that the task hands back the very instance held by the collection.
        assertSame(info, task.getInfo());
        assertEquals("Manhattan", info.getName());
        assertEquals(-5f, info.getTimeZone(), 0);
        // The city is found through the id named in the place's server info, not through a fixed
        // key.
        LocationInfo city = LocationInfoCollection.geti().get(info.getServerInfo().getCityId());
        assertEquals("New York", city.getName());
        assertEquals(2, city.getServerInfo().getLandscapeItems().length);
        // Exactly two rows, the place and its city, both saved by the one download.
        assertEquals(new HashSet<>(Arrays.asList("gn:5125771", "gn:5128581")), stored().keySet());
        // Applying the change reaches the database asynchronously, so the loop polls for up to 300
        // rounds, about three seconds, until the stored row shows the landscape.
        city.setLandscapeId("com.example.city");
        city.apply();
        for (int i = 0; i < 300 && stored().get("gn:5128581").getLandscapeId() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("com.example.city", stored().get("gn:5128581").getLandscapeId());

        // nearest place to coordinates in Manhattan
        task = download(new ServerLocationInfoRequest(40.79, -73.96));
        assertTrue(task.isSuccess());
        assertEquals("gn:5125771", task.getInfo().getId());
        assertSame(info, task.getInfo());
    }

    /**
     * Serialises the whole landscape collection to JSON and reads the local reloadPending flag of
     * the entry with the matching id; an id absent from the collection throws AssertionError
     * carrying that id.
     */
    private static boolean reloadPending(String landscapeId) throws Exception {
        org.json.JSONArray all = new org.json.JSONArray();
        LandscapeInfoCollection.geti().writeJson(all);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(landscapeId)) return all.getJSONObject(i).getJSONObject("local").getBoolean("reloadPending");
        }
        throw new AssertionError(landscapeId);
    }

    @Test
    public void photoLandscapesAreRegisteredNewAndFlaggedForReloadWhenNewer() throws Exception {
        LocationInfo london = download(new ServerLocationInfoRequest("gn:2643743")).getInfo();
        // The photo landscape ids come from the server's item ids through
        // resolvePhotoLandscapeUrl.
        String parliament = LandscapeServer.resolvePhotoLandscapeUrl("558");
        String cathedral = LandscapeServer.resolvePhotoLandscapeUrl("504");
        assertTrue(LandscapeInfoCollection.geti().get(parliament).getLocalInfo().isNew());
        assertTrue(reloadPending(parliament) && reloadPending(cathedral));

        // the server has a newer version of the first one only
        LandscapeInfoCollection.geti().get(parliament).getLocalInfo().setReloadPending(false);
        LandscapeInfoCollection.geti().get(cathedral).getLocalInfo().setReloadPending(false);
        // Only the first item's stored version is changed, so only that landscape's flag is
        // expected back after the repeated download.
        london.getServerInfo().getLandscapeItems()[0].version = 1;
        download(new ServerLocationInfoRequest("gn:2643743"));
        assertTrue(reloadPending(parliament));
        assertFalse(reloadPending(cathedral));
    }

    @Test
    public void unknownIdEndsInErrorAndChangesNothing() throws Exception {
        // The size is taken first, to show that the failed download adds no entry.
        int count = LocationInfoCollection.geti().getMap().size();
        LocationInfoDownloadTask task = download(new ServerLocationInfoRequest("gn:999"));
        assertFalse(task.isSuccess());
        assertNotNull(task.getError());
        assertNull(task.getInfo());
        assertNull(LocationInfoCollection.geti().get("gn:999"));
        assertEquals(count, LocationInfoCollection.geti().getMap().size());
        // No row at all, so a failed download writes nothing to the database.
        assertTrue(stored().isEmpty());
    }
}
