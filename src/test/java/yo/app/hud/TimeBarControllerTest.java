/*
 * Starts the main activity against a StubServer, then runs the main looper until the app reports
 * ready. It then checks that the time bar's moment and the app model's moment follow each other in
 * both directions. Change listeners on each moment count the events, to show that one change fires
 * exactly once per side and does not echo back. Afterwards it changes DebugSettings and the
 * licence and reads the resulting values back from the bar. tearDown puts the debug settings back
 * and shuts down the activity and the server.
 */
package yo.app.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.time.Moment;

import yo.activity.MainActivity;
import yo.app.AppController;
import yo.host.Host;
import yo.host.debugsettings.DebugSettings;
import yo.host.license.LicenseInfo;
import yo.lib.model.server.YoServer;
import yo.lib.yogl.ui.timeBar.TimeBar;
import yo.server.stub.StubServer;

/**
 * The time bar of the started main screen follows the app moment and sets it, without echo; it follows the
 * debug settings and the licence's day limit.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeBarControllerTest {
    private ActivityController<MainActivity> myActivity;
    private StubServer myServer;
    /**
     * Kept as fields because the anonymous listeners below can only change outer state, not a
     * local int.
     */
    private int myAppChanges;
    private int myBarChanges;

    @After
    public void tearDown() {
        // DebugSettings is set through static calls, so the values changed below would otherwise
        // carry over into later tests in the same JVM.
        DebugSettings.setTomorrowVisible(false);
        DebugSettings.setMinimalHoursToFillScreen(15);
        // Null when setup failed before assigning, so teardown must not add a NullPointerException
        // of its own.
        if (myActivity != null) myActivity.pause().stop().destroy();
        if (myServer != null) myServer.stop();
    }

    @Test
    public void barAndAppMomentsFollowEachOtherAndTheSettings() throws Exception {
        Host.geti().waitLoaded();
        myServer = StubServer.start(0);
        YoServer.geti().setServerUrl(myServer.getUrl());
        myActivity = Robolectric.buildActivity(MainActivity.class).setup();
        AppController app = myActivity.get().getHost().getApp();
        // At most 500 rounds of idle plus a 10 ms sleep, about five seconds of wall time; the loop
        // exits as soon as isReady() is true.
        for (int i = 0; i < 500 && !app.isReady(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        TimeBar bar = app.getHudView().timeBarController.ensureTimeBar();
        Moment appMoment = app.getModel().getMomentModel().moment;
        Moment barMoment = bar.getMoment();
        // The listeners are added only after the bar exists, so the counters see just the changes
        // this test makes below.
        appMoment.onChange.add(new EventListener() { public void onEvent(Event e) { myAppChanges++; } });
        barMoment.onChange.add(new EventListener() { public void onEvent(Event e) { myBarChanges++; } });

        // Moves the app 5 × 3,600,000 = 18,000,000 ms (five hours) ahead of its current local
        // time.
        long t = appMoment.getLocalTimeMs() + 5 * 3600000L;
        app.getTimeControl().setTime(t);
        assertEquals(t, barMoment.getLocalTimeMs());
        // Exactly one change on each side: the bar copies the app time without firing a second
        // change back into the app moment.
        assertEquals(1, myAppChanges);
        assertEquals(1, myBarChanges);
        barMoment.setLocalTimeMs(t + 3600000L);
        // The new bar time is checked only after apply(), which is the step that passes it on to
        // the app moment here.
        barMoment.apply();
        assertEquals(t + 3600000L, appMoment.getLocalTimeMs());
        // One more app change, from 1 to 2, and no extra bar change is expected from the round
        // trip.
        assertEquals(2, myAppChanges);
        barMoment.goLive();
        barMoment.apply();
        assertTrue(appMoment.isLive());

        DebugSettings.setTomorrowVisible(true);
        DebugSettings.setMinimalHoursToFillScreen(10);
        // Read right after the setters with no looper idle, so the bar takes these values directly
        // from DebugSettings.
        assertTrue(bar.isTomorrowVisible());
        // The zero delta makes this a floating-point comparison that must match 10 exactly.
        assertEquals(10, bar.getMinimalHoursToFillScreen(), 0);

        // Unpaid: the remote config's free day count; paid: unlimited.
        assertEquals(Host.geti().getRemoteConfig().getLong("free_forecast_day_count"), bar.getLimitedDayCount());
        // With this licence the limit becomes -1 (unlimited); the idle lets the licence change
        // reach the bar through the main looper.
        Host.geti().getLicense().setInfo(new LicenseInfo(true, false, false));
        ShadowLooper.idleMainLooper();
        assertEquals(-1, bar.getLimitedDayCount());
        // With these flags the bar is limited again, so any value other than -1 passes.
        Host.geti().getLicense().setInfo(new LicenseInfo(false, true, false));
        ShadowLooper.idleMainLooper();
        assertFalse(bar.getLimitedDayCount() == -1);
    }
}
