package yo.activity;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.display.Container;
import rs.lib.display.DisplayObject;
import rs.lib.display.TextField;

import yo.app.AppController;
import yo.host.Host;
import yo.lib.model.server.YoServer;
import yo.server.stub.StubServer;

/**
 * The start command (see README): launches the launcher activity under Robolectric through create, start
 * and resume against the loopback server stand-in, runs the main looper and prints the HUD's texts.
 * Not a test of its own: surefire runs it only when asked with -Dtest=StartMain.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {
    @Test
    public void start() throws Exception {
        Host.geti().waitLoaded();
        StubServer server = StubServer.start(0);
        YoServer.geti().setServerUrl(server.getUrl());
        // Each lifecycle step is called by name, with visible() last so the views are attached.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        AppController app = activity.get().getHost().getApp();
        // Up to about 5 s. There is no assertion, so whatever state was reached gets printed.
        for (int i = 0; i < 500 && !(app.isReady() && app.getModel().getMomentModel().weather.have); i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }
        // One more pass so the HUD shows its latest texts.
        ShadowLooper.idleMainLooper();
        System.out.println("Location: " + app.getModel().getLocation().getInfo().getName() + ", server " + server.getUrl());
        System.out.println("HUD screen: " + app.getHudView().getClass().getName() + ", texts on the stage:");
        print(app.getView().stage, "  ");
        System.out.println("Options file: " + new java.io.File(activity.get().getFilesDir(), "options.json"));
        activity.pause().stop().destroy();
        server.stop();
    }

    private static void print(DisplayObject o, String indent) {
        // A hidden node hides its whole subtree.
        if (!o.isVisible()) return;
        if (o instanceof TextField && !((TextField) o).getText().isEmpty()) {
            System.out.println(indent + o.parent.getClass().getSimpleName() + ": " + ((TextField) o).getText());
        }
        if (o instanceof Container) {
            // The indent is not deepened, so the output is a flat list.
            for (DisplayObject child : ((Container) o).children) print(child, indent);
        }
    }
}
