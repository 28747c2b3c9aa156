package yo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rs.lib.unit.UnitManager;

import yo.app.AppController;
import yo.host.Host;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.server.LandscapeServer;
import yo.lib.model.server.YoServer;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.server.stub.StubServer;

/**
 * Sharing from the main screen: a screenshot with the weather text, and a downloaded photo landscape as a zip.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareControllerTest {
    private StubServer myServer;
    private ActivityController<MainActivity> myActivity;
    private AppController myApp;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache, but each test has its own data directories
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is opened first and read with a null receiver.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Null when start() failed before the activity was built; the calls follow the lifecycle
        // order pause, stop, destroy.
        if (myActivity != null) myActivity.pause().stop().destroy();
        if (myServer != null) myServer.stop();
    }

    private void start() throws Exception {
        Host.geti().waitLoaded();
        // Port 0 lets the system pick a free port. Its URL is set before the activity is built so
        // the first weather request reaches this server.
        myServer = StubServer.start(0);
        YoServer.geti().setServerUrl(myServer.getUrl());
        myActivity = Robolectric.buildActivity(MainActivity.class).setup();
        myApp = myActivity.get().getHost().getApp();
        final MomentModel mm = myApp.getModel().getMomentModel();
        // At most 500 rounds of 10 ms, about 5 s. Waiting until no weather task runs keeps the
        // temperature from changing after the share text is built.
        for (int i = 0; i < 500 && !(myApp.isReady() && mm.weather.have && myApp.getModel().getLocation().weather.getWeatherTask() == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The loop only times out, so this is where a failed load shows.
        assertTrue(mm.weather.have);
    }

    /** The one chooser started for result (request code 11), with the intent it offers. */
    private Intent takeChooser() {
        ShadowActivity.IntentForResult started = shadowOf(myActivity.get()).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        // A second started activity would mean the dropped share request went through.
        assertNull(shadowOf(myActivity.get()).getNextStartedActivityForResult());
        // The chooser wraps the real send intent.
        return started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The shared file (read directly: the provider's streams can't be closed on this JVM). */
    private InputStream open(Intent send) throws Exception {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Dropping the file name leaves the provider authority and root, so the file must lie
        // under the external_cache root.
        assertEquals("content://yo.app.fileprovider/external_cache/", uri.toString().replace(uri.getLastPathSegment(), ""));
        // The URI is mapped back by its last segment alone, so the file sits directly in the
        // external cache directory.
        return new FileInputStream(new File(myActivity.get().getExternalCacheDir(), uri.getLastPathSegment()));
    }

    private void waitForChooser() throws Exception {
        // the landscape zip is written on a worker thread
        for (int i = 0; i < 500 && shadowOf(myActivity.get()).peekNextStartedActivityForResult() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void screenshotIsSharedWithWeatherText() throws Exception {
        start();
        ShareController share = myActivity.get().getHost().getShareController();
        share.share();
        // a request while the first share runs is dropped
        share.share();
        waitForChooser();
        Intent send = takeChooser();
        assertEquals("image/jpeg", send.getType());
        MomentModel mm = myApp.getModel().getMomentModel();
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(mm.location.getInfo().formatTitle()));
        assertTrue(text, text.contains(UnitManager.geti().formatValue("temperature", mm.weather.temperature.getValue(), true)));
        InputStream in = open(send);
        // a JPEG file starts with the SOI marker
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();
    }

    @Test
    public void downloadedPhotoLandscapeIsSharedAsZip() throws Exception {
        start();
        // The landscape id is the URL form of "abc1", while its files sit under landscape/abc1 in
        // the files directory.
        String id = LandscapeServer.resolvePhotoLandscapeUrl("abc1");
        File dir = new File(myActivity.get().getFilesDir(), "landscape/abc1");
        dir.mkdirs();
        String[] names = {"mask.png", "photo.jpg"};
        for (String name : names) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            // Only entry names are checked, so each file just holds its own name.
            out.write(name.getBytes());
            out.close();
        }
        LandscapeInfoCollection.geti().put(new LandscapeInfo(id));
        LocationInfo info = myApp.getModel().getLocation().getInfo();
        info.setLandscapeId(id);
        info.apply();
        // Lets the location change reach the stage before the share reads the landscape.
        ShadowLooper.idleMainLooper();
        assertEquals(id, myApp.getView().stage.landscapeView.getLandscape().info.getId());

        // a file that is still being read keeps the zip running: a pipe that the test writes to
        File pipe = new File(dir, "pipe");
        // Needs a system with mkfifo. Reading the pipe blocks until a writer opens and closes it.
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        ShareController share = myActivity.get().getHost().getShareController();
        share.share();
        ShadowLooper.idleMainLooper();
        // a photo landscape offers "Landscape" and "Full Screen"
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // a request while the zip is being written is dropped (no second dialog)
        android.app.AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        share.share();
        assertSame(wait, ShadowAlertDialog.getLatestAlertDialog());
        // the user cancels the wait: when the zip ends, no chooser opens, and the next share works
        wait.cancel();
        ShadowLooper.idleMainLooper();
        // Opening and closing the write end gives the reader end of file, so the zip finishes.
        new FileOutputStream(pipe).close();
        // Removed so that the next zip holds only the two files in names.
        pipe.delete();
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == wait; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            // Dropped while the cancelled zip still runs. Once it ends, a new dialog replaces wait
            // and the loop stops.
            share.share();
        }
        assertNull(shadowOf(myActivity.get()).peekNextStartedActivityForResult());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForChooser();
        Intent send = takeChooser();
        ZipInputStream zip = new ZipInputStream(open(send));
        List<String> entries = new ArrayList<>();
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) entries.add(e.getName());
        zip.close();
        // Entry order is not asserted. names is already sorted.
        java.util.Collections.sort(entries);
        assertArrayEquals(names, entries.toArray());
    }
}
