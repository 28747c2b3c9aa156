/*
 * Drives WeatherStatePanel end to end against a local StubServer. A location is selected and its
 * weather loads on worker threads, while the test reads the label in the panel's first content
 * row. The label moves from the updating message to the update time, then to an error with a
 * reload button, and back after a tap on reload. waitUntil pumps the Robolectric main looper while
 * it polls, because load results are posted there, and idle advances that looper's clock so the
 * panel's fade timers run. The YoServer URL is pointed at the stub and restored after each test.
 */
package yo.lib.yogl.ui.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.MotionEvent;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.ThreadController;
import rs.lib.display.DisplayObject;
import rs.lib.display.Stage;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.ui.controls.Control;
import rs.lib.ui.controls.Button;
import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.StationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.server.YoServer;
import yo.server.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherStatePanelTest {
    /**
     * The stage's ThreadController is bound to the main looper, the same looper that waitUntil and
     * idle drive, so the stage's timers and posted work run when the test pumps it.
     */
    private final Stage stage = new Stage(new ThreadController(Looper.getMainLooper()), 2);
    /**
     * The real server URL is captured when the test object is built, so that stopServer can put it
     * back after each test.
     */
    private final String myServerUrl = YoServer.geti().getServerUrl();
    private StubServer myServer;
    private WeatherStatePanel myPanel;
    private int myActions;

    @After
    public void stopServer() {
        myServer.stop();
        YoServer.geti().setServerUrl(myServerUrl);
    }

    private void startServer() throws Exception {
        myServer = StubServer.start(0);
        YoServer.geti().setServerUrl(myServer.getUrl());
    }

    /** Waits for the worker threads, running what they post to the main looper. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls up to 1000 times with a 10 ms sleep each time, about 10 s of wall time, and runs
        // the tasks posted to the main looper on every round. The final assert fails the test if
        // the condition never held.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due in that
        // span, so timed fades can be checked without real sleeping.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private String label() {
        // The label is read from the first button of the first content row; the test reads other
        // buttons as children 1 and 2 of the content.
        Control row = myPanel.getContent().getChildAt(0);
        return ((Button) row.getChildAt(0)).getLabel().getText();
    }

    private void tap(DisplayObject target) {
        // Aims at the centre of the target in stage coordinates and sends a down event, then an up
        // event, at the same point.
        float x = target.getGlobalX() + target.getWidth() / 2, y = target.getGlobalY() + target.getHeight() / 2;
        stage.dispatchMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        stage.dispatchMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void showsTheUpdateTimeThenTheErrorWithReloadAndReloadingLoadsAgain() throws Exception {
        Host.geti().waitLoaded();
        startServer();
        stage.setSize(1000, 600);
        final Location location = new Location(new LocationManager(), "test");
        MomentModel model = new MomentModel(location, "test");
        model.setEnabled(true);
        location.select("gn:498817");
        // The wait needs both the location info and a started weather task, so the panel is
        // created while the load is still running and first shows the updating message.
        waitUntil(() -> location.getInfo() != null && location.weather.getWeatherTask() != null);
        myPanel = new WeatherStatePanel(model);
        stage.addChild(myPanel);
        assertTrue(myPanel.isVisible());
        assertEquals("Updating weather...", label());

        waitUntil(() -> location.weather.getWeatherTask() == null);
        // validate lays the stage out again so the label reflects the finished load; the label is
        // also passed as the assert message so its text shows on failure.
        stage.validate();
        assertTrue(label(), label().startsWith("Updated "));
        assertTrue(myPanel.isVisible());
        assertFalse(myPanel.getReloadButton().isVisible());
        Button details = myPanel.getContent().getChildAt(2);
        assertTrue(details.isVisible());
        assertEquals("Airport ULLI - Pulkovo", details.getLabel().getText());
        // the notification of an automatic load lasts 1 s, then the panel fades out
        idle(1000);
        // The extra 400 ms after the 1 s notification covers the fade-out itself.
        idle(400);
        assertFalse(myPanel.isVisible());

        // With the stub stopped, the forced reload fails, so the model gets an error and the panel
        // must show the error label together with the reload button.
        myServer.stop();
        location.weather.reload(true);
        waitUntil(() -> location.weather.getWeatherTask() == null);
        stage.validate();
        assertNotNull(model.weather.getError());
        assertEquals("Update error", label());
        Button reload = myPanel.getReloadButton();
        assertTrue(myPanel.isVisible() && reload.isVisible());

        // The stub is started again before the tap, and the YoServer URL is pointed at it, so the
        // reload the button starts can succeed.
        startServer();
        tap(reload);
        waitUntil(() -> location.weather.getWeatherTask() != null);
        assertEquals("Updating weather...", label());
        assertFalse(reload.isVisible());
        waitUntil(() -> location.weather.getWeatherTask() == null);
        assertTrue(label(), label().startsWith("Updated "));
        // an editable panel takes taps and sends onAction
        myPanel.onAction.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                myActions++;
            }
        });
        myPanel.setEditable(true);
        // The down event and the up event together count as exactly one action, and the panel must
        // no longer be pressed once the up event arrives.
        tap(myPanel);
        assertEquals(1, myActions);
        assertFalse(myPanel.isPressed());
        // a manual reload's notification lasts 3 s
        idle(2500);
        assertTrue(myPanel.isVisible());
        idle(900);
        assertFalse(myPanel.isVisible());

        // expired weather from the user's own station
        location.getInfo().getServerInfo().setStationInfo(new StationInfo("pws:KNYC12", "Garden", true));
        model.weather.setExpired(true);
        myPanel.update();
        assertTrue(myPanel.isVisible());
        // In this state the label turns to the out-of-order message and the button at child 1
        // shows. The details label starts with the station id without its "pws:" prefix, then " -
        // Garden", then the update time on a new line.
        assertEquals("Station is out of order", label());
        assertTrue(((Button) myPanel.getContent().getChildAt(1)).isVisible());
        assertTrue(details.getLabel().getText(), details.getLabel().getText().startsWith("KNYC12 - Garden\nUpdated "));
    }
}
