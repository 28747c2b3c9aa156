/*
 * Checks the ConfigStore round trip through options.json. A debug setting changed on a worker
 * thread raises onChange, but it reaches the file only when the main looper runs. The write keeps
 * the nodes already in the file, and a new init reads the setting back. A file that cannot be
 * parsed makes init start from empty data.
 */
package rs.lib.json;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import yo.host.debugsettings.ConfigStore;
import yo.host.debugsettings.DebugSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigStoreTest {
    @Test
    public void debugSettingWrittenOffMainIsSavedOnMainAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "options.json");
        // Seeds the file with an unrelated node so the test can check that the save keeps it.
        Files.write(file.toPath(), "{\"sound\": {\"volume\": 0.5}}".getBytes("UTF-8"));
        ConfigStore.init(context);
        final int[] changes = {0};
        ConfigStore.geti().onChange.add(e -> changes[0]++);

        Thread worker = new Thread(() -> DebugSettings.setServerUrl("http://localhost:1/x"));
        worker.start();
        worker.join();
        // The check is at least one, not exactly one, since it only has to show that the change
        // was signalled before any save.
        assertTrue(changes[0] >= 1);
        assertFalse("not saved before the main thread runs", new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("serverUrl"));
        // Runs the save that was queued on the main looper.
        ShadowLooper.idleMainLooper();

        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals("http://localhost:1/x", JsonUtil.getString(JsonUtil.findNode(saved, "debug"), "serverUrl", null));
        // The seeded volume is still there, so the store writes back the whole data and not only
        // the debug node.
        assertEquals(0.5f, JsonUtil.getFloat(JsonUtil.getJson(saved, "sound", false), "volume", 0f), 0);

        // A second init rereads the file, which shows the value was written out and not only held
        // in memory.
        ConfigStore.init(context);
        assertEquals("http://localhost:1/x", DebugSettings.getServerUrl());

        // an unreadable file starts empty
        Files.write(file.toPath(), "{broken".getBytes("UTF-8"));
        ConfigStore.init(context);
        assertNull(DebugSettings.getServerUrl());
    }
}
