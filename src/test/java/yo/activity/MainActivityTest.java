/*
 * Robolectric end-to-end tests of MainActivity against a local StubServer. start() waits for the
 * host, points YoServer at the stub and builds the activity. It then idles until the app is ready
 * with the home weather loaded. Touches are built as MotionEvents and sent to the GL view, and the
 * looper is idled after each. find walks the display tree depth first to reach HUD controls. The
 * tests cover the HUD, the time gestures, sky colours, menus, key focus, settings results, exit
 * confirmation, promo mode, the ad controller and weather status. tearDown stops the activity and
 * the server after each test.
 */
package yo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.display.Container;
import rs.lib.display.DisplayObject;
import rs.lib.display.TextField;
import rs.lib.ui.controls.Button;
import rs.lib.ui.controls.Theme;

import yo.app.AppController;
import yo.app.AppEvent;
import yo.app.hud.BaseHudView;
import yo.app.hud.HudLabel;
import yo.host.Host;
import yo.host.debugsettings.ConfigStore;
import yo.host.debugsettings.DebugSettings;
import yo.host.debugsettings.GeneralSettings;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentWeatherController;
import yo.lib.model.server.YoServer;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.ui.TemperatureIndicator;
import yo.lib.yogl.ui.forecastPanel.DayTile;
import yo.lib.yogl.ui.forecastPanel.ForecastPanel;
import yo.lib.yogl.ui.timeBar.TimeBar;
import yo.lib.yogl.ui.weather.WeatherStatePanel;
import yo.server.stub.StubServer;
import rs.lib.time.TimeUtil;

/**
 * The start of the app from the launcher activity: the HUD, gestures, sky colours and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServer myServer;
    private ActivityController<MainActivity> myActivity;
    private AppController myApp;

    @After
    public void tearDown() {
        // Null checks, because a test that failed inside start() may not have built either one.
        if (myActivity != null) myActivity.pause().stop().destroy();
        if (myServer != null) myServer.stop();
    }

    /**
     * Lets waitFor take a lambda or an anonymous class.
     */
    interface Condition {
        boolean holds();
    }

    /** Idles the main looper until the condition holds; worker threads (options, downloads) need a little real time. */
    static void waitFor(Condition c) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s of real time; the final idle and assertion turn a
        // timeout into a failure.
        for (int i = 0; i < 500 && !c.holds(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(c.holds());
    }

    /** Starts the main screen against the loopback server and waits for the home weather. */
    private AppController start() throws Exception {
        // Blocks until the host has loaded, before the server URL is set and the activity is
        // built.
        Host.geti().waitLoaded();
        myServer = StubServer.start(0);
        // The stub's URL replaces the server URL, so the app's downloads go to it.
        YoServer.geti().setServerUrl(myServer.getUrl());
        myActivity = Robolectric.buildActivity(MainActivity.class).setup();
        myApp = myActivity.get().getHost().getApp();
        final MomentModel mm = myApp.getModel().getMomentModel();
        waitFor(new Condition() {
            public boolean holds() {
                // Ready means the app reports ready, the moment model has weather, and the
                // location has no weather task still running.
                return myApp.isReady() && mm.weather.have && myApp.getModel().getLocation().weather.getWeatherTask() == null;
            }
        });
        ShadowLooper.idleMainLooper();
        return myApp;
    }

    /**
     * Pre-order, depth first: returns o itself if it matches, otherwise the first match among the
     * children in order, or null. Later tests take the first Button found in the HUD as the more
     * button.
     */
    static <T> T find(DisplayObject o, Class<T> type) {
        if (type.isInstance(o)) return type.cast(o);
        if (!(o instanceof Container)) return null;
        for (DisplayObject child : ((Container) o).children) {
            T found = find(child, type);
            if (found != null) return found;
        }
        return null;
    }

    private void touch(int action, long down, long t, float[] xs, float y) {
        // One pointer per x, all at the same y, with each pointer id equal to its index.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        // Sent to the GL view, so the whole gesture path runs; the idle afterwards completes any
        // work the touch posted.
        myApp.getView().glView.dispatchTouchEvent(MotionEvent.obtain(down, t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    private void swipe(float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, new float[] {x0}, y);
        // Five moves 20 ms apart split the path evenly, so from 0.2w to 0.7w each step adds 0.1w;
        // the lift comes 120 ms after the down.
        for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, t, t + i * 20, new float[] {x0 + (x1 - x0) * i / 5}, y);
        touch(MotionEvent.ACTION_UP, t, t + 120, new float[] {x1}, y);
    }

    private void checkHud(Class<? extends BaseHudView> screenClass) {
        BaseHudView screen = myApp.getHudView();
        // Checks the HUD type and width, a time bar, a forecast panel with a day tile, a loaded
        // temperature and a header showing the location name.
        assertTrue(screenClass.isInstance(screen));
        assertTrue(screen.getWidth() > 0);
        TimeBar timeBar = find(screen, TimeBar.class);
        assertNotNull(timeBar);
        ForecastPanel forecast = find(screen, ForecastPanel.class);
        assertTrue(find(forecast, DayTile.class) != null);
        // the inspector shows the loaded temperature, not the "--" placeholder
        TextField temperature = find(find(screen, TemperatureIndicator.class), TextField.class);
        // An optional minus sign, digits and a degree sign, such as -3°.
        assertTrue(temperature.getText().matches("-?\\d+°"));
        assertEquals(myApp.getModel().getLocation().getInfo().getName(), ((TextField) find(screen.getHeader().getView(), TextField.class)).getText());
    }

    @Test
    public void startsPhoneHud() throws Exception {
        start();
        checkHud(yo.app.screen.phone.AppPhoneScreenController.class);
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void startsTabletHud() throws Exception {
        // With the sw800dp qualifier the tablet HUD is built, and its time bar is visible.
        start();
        checkHud(yo.app.hudview.TabletScreenView.class);
        assertTrue(find(myApp.getHudView(), TimeBar.class).isVisible());
    }

    @Test
    public void swipeMovesMomentForward() throws Exception {
        start();
        MomentModel mm = myApp.getModel().getMomentModel();
        long before = mm.moment.getLocalTimeMs();
        float w = myApp.getView().stage.getWidth();
        float h = myApp.getView().stage.getHeight();
        // A drag across half the stage width, from 0.2 to 0.7, on the lower quarter of the screen.
        swipe(w * 0.2f, w * 0.7f, h * 0.75f);
        // Dragging leaves live mode; half a width at 5 h per width moves 2.5 h, 9,000,000 ms,
        // checked to within a minute.
        assertTrue(!mm.moment.isLive());
        // 5 hours a screen width (the stage is the screen here), then the fling carries on
        assertEquals(before + 5 * 3600 * 1000L / 2, mm.moment.getLocalTimeMs(), 60 * 1000L);
        // One more second of looper time lets the fling carry the time more than the minute's
        // tolerance past the drag's 2.5 h.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(mm.moment.getLocalTimeMs() > before + 5 * 3600 * 1000L / 2 + 60 * 1000L);
    }

    @Test
    public void pinchZoomsLandscapeAndSavesTransform() throws Exception {
        start();
        Landscape landscape = myApp.getView().stageHolder.yoStage.getLandscape();
        float zoom = landscape.getZoom();
        float y = myApp.getView().stage.getHeight() * 0.75f;
        long t = SystemClock.uptimeMillis();
        // The first finger goes down at 300, and the second joins at 400 as pointer index 1,
        // shifted by ACTION_POINTER_INDEX_SHIFT. Six moves spread them 20 px each way per step, to
        // 180 and 520. Then index 1 lifts, and finally the first finger.
        touch(MotionEvent.ACTION_DOWN, t, t, new float[] {300}, y);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, t + 10, new float[] {300, 400}, y);
        for (int i = 1; i <= 6; i++) touch(MotionEvent.ACTION_MOVE, t, t + 10 + i * 20, new float[] {300 - i * 20, 400 + i * 20}, y);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, t + 160, new float[] {180, 520}, y);
        touch(MotionEvent.ACTION_UP, t, t + 170, new float[] {180}, y);
        // Moving from 100 px to 340 px apart must zoom in.
        assertTrue(landscape.getZoom() > zoom);
        // The new zoom is stored in the loaded options; a float can be written as float text or as
        // widened double text, so both forms are accepted.
        String options = ConfigStore.getLoaded().getData().toString();
        assertTrue(options, options.contains("\"zoom\":" + landscape.getZoom()) || options.contains("\"zoom\":" + (double) landscape.getZoom()));
    }

    @Test
    public void skyColoursFollowCloudsAndSun() throws Exception {
        start();
        MomentModel mm = myApp.getModel().getMomentModel();
        MomentWeatherController controller = mm.weatherController;
        Theme theme = myApp.getView().stage.getTheme();
        long day = mm.moment.getLocalDayStartMs();

        // Debug weather forces the clouds, and invalidate makes the controller apply them. Clear
        // sky at 13:00 local gives one background colour and alpha, and overcast at 02:00 must
        // give a different colour.
        controller.getDebugWeather().sky.clouds.setValue("clear");
        controller.invalidate();
        myApp.getTimeControl().setTime(day + 13 * 3600 * 1000L);
        ShadowLooper.idleMainLooper();
        int clearNoon = theme.getColor("backgroundColor");
        float clearAlpha = theme.getAlpha("backgroundAlpha");

        controller.getDebugWeather().sky.clouds.setValue("overcast");
        controller.invalidate();
        myApp.getTimeControl().setTime(day + 2 * 3600 * 1000L);
        ShadowLooper.idleMainLooper();
        assertEquals("overcast", mm.weather.sky.clouds.getValue());
        assertNotEquals(clearNoon, theme.getColor("backgroundColor"));
        // clear noon uses the day style with the light clear-sky alpha; the overcast night the dark style
        assertEquals(0.45f, clearAlpha, 0.001f);
        assertEquals(0.55f, theme.getAlpha("backgroundAlpha"), 0.001f);
    }

    @Test
    public void skyFocusColourFollowsTheSunAlsoDuringACloudTransition() throws Exception {
        start();
        MomentModel mm = myApp.getModel().getMomentModel();
        Theme theme = myApp.getView().stage.getTheme();
        long hour = 3600 * 1000L;
        // Zone offset in ms, e.g. +3 h gives 10,800,000. setTime takes local time, so adding it
        // puts the moment at the chosen GMT hour.
        long zone = (long) (mm.moment.getTimeZone() * hour);
        // the server's clouds change every 6 hours GMT, and blend into the next in the last 40 minutes before
        long gmtDay = (System.currentTimeMillis() / (24 * hour) + 1) * 24 * hour;
        myApp.getTimeControl().setTime(gmtDay + 13 * hour + zone);
        ShadowLooper.idleMainLooper();
        // At 13:00 GMT no cloud change is under way, so the phase is 0 and the day focus colour is
        // used.
        assertEquals(0, mm.weather.sky.getCloudsTransitionPhase(), 0);
        assertEquals(0x2b6794, theme.getColor("focusColor"));
        // half an hour before midnight GMT, amid a change of clouds: the night's focus colour
        myApp.getTimeControl().setTime(gmtDay + 23 * hour + hour / 2 + zone);
        ShadowLooper.idleMainLooper();
        // 23:30 GMT falls within the 40 minutes before the change at the day's end, so the phase
        // is above 0, yet the focus colour is the night one.
        assertTrue(mm.weather.sky.getCloudsTransitionPhase() > 0);
        assertEquals(0x1b3853, theme.getColor("focusColor"));
    }

    @Test
    public void moreButtonOpensMainMenu() throws Exception {
        start();
        // The first Button in the HUD tree is the more button.
        Button more = find(myApp.getHudView(), Button.class);
        assertTrue(more.isVisible());
        float x = more.getGlobalX() + more.getWidth() / 2;
        float y = more.getGlobalY() + more.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, new float[] {x}, y);
        touch(MotionEvent.ACTION_UP, t, t + 50, new float[] {x}, y);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(menu);
        assertTrue(menu.isShowing());
        // The menu has three items; the first one starts SettingsActivity.
        assertEquals(3, menu.getListView().getAdapter().getCount());
        Shadows.shadowOf(menu).clickOnItem(0);
        assertEquals("yo.host.ui.options.SettingsActivity", Shadows.shadowOf(myActivity.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doubleTapGoesLiveAndTouchesOnHudAreNotGestures() throws Exception {
        start();
        MomentModel mm = myApp.getModel().getMomentModel();
        float w = myApp.getView().stage.getWidth();
        float y = myApp.getView().stage.getHeight() * 0.75f;
        swipe(w * 0.2f, w * 0.7f, y);
        assertTrue(!mm.moment.isLive());
        long t = SystemClock.uptimeMillis();
        // Two short taps 80 ms apart at mid-screen make a double tap, which returns the moment to
        // live.
        touch(MotionEvent.ACTION_DOWN, t, t, new float[] {w / 2}, y);
        touch(MotionEvent.ACTION_UP, t, t + 30, new float[] {w / 2}, y);
        touch(MotionEvent.ACTION_DOWN, t + 80, t + 80, new float[] {w / 2}, y);
        touch(MotionEvent.ACTION_UP, t + 80, t + 110, new float[] {w / 2}, y);
        assertTrue(mm.moment.isLive());
        // a drag that starts on a HUD control (the "more" button) leaves the time alone
        Button more = find(myApp.getHudView(), Button.class);
        long before = mm.moment.getLocalTimeMs();
        // The drag starts on the button and runs left by half a width; the time must stay live and
        // within a minute.
        swipe(more.getGlobalX() + 4, more.getGlobalX() - w / 2, more.getGlobalY() + 4);
        assertTrue(mm.moment.isLive());
        assertEquals(before, mm.moment.getLocalTimeMs(), 60 * 1000L);
    }

    @Test
    public void aPinchOrACancelledDragLeavesNoTapBehind() throws Exception {
        start();
        BaseHudView hud = myApp.getHudView();
        MomentModel mm = myApp.getModel().getMomentModel();
        float w = myApp.getView().stage.getWidth();
        float y = myApp.getView().stage.getHeight() * 0.75f;
        // Idle time past the double-tap timeout, so any pending single tap would already have
        // acted.
        long wait = android.view.ViewConfiguration.getDoubleTapTimeout() + 100;
        // two fingers that pinch on past the double-tap timeout make no tap, nor does their lift
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, new float[] {300}, y);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, t + 10, new float[] {300, 400}, y);
        for (int i = 1; i <= 6; i++) touch(MotionEvent.ACTION_MOVE, t, t + 10 + i * 20, new float[] {300 - i * 20, 400 + i * 20}, y);
        ShadowLooper.idleMainLooper(wait, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The HUD stays visible, so neither the pinch nor its lift counted as a tap, which hides
        // the HUD as the last tap in this test does.
        assertTrue(hud.isHudVisible());
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t, t + 160, new float[] {180, 520}, y);
        touch(MotionEvent.ACTION_UP, t, t + 170, new float[] {180}, y);
        ShadowLooper.idleMainLooper(wait, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(hud.isHudVisible());
        // a time drag that the system cancels ends there: the next touch is a plain tap, which moves no time
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, new float[] {w * 0.2f}, y);
        for (int i = 1; i <= 3; i++) touch(MotionEvent.ACTION_MOVE, t, t + i * 20, new float[] {w * 0.2f + i * 40}, y);
        touch(MotionEvent.ACTION_CANCEL, t, t + 80, new float[] {w * 0.2f + 120}, y);
        // The cancelled drag leaves the moment off live, at its dragged time.
        assertFalse(mm.moment.isLive());
        long before = mm.moment.getLocalTimeMs();
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, new float[] {w / 2}, y);
        // A 4 px move still counts as a tap. After the double-tap timeout it hides the HUD, and
        // the time stays within 1 s.
        touch(MotionEvent.ACTION_MOVE, t, t + 10, new float[] {w / 2 + 4}, y);
        touch(MotionEvent.ACTION_UP, t, t + 30, new float[] {w / 2 + 4}, y);
        ShadowLooper.idleMainLooper(wait, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(before, mm.moment.getLocalTimeMs(), 1000);
        assertFalse(hud.isHudVisible());
    }

    @Test
    public void promoModeSwapsInFixedTimeAndWeatherAndBack() throws Exception {
        start();
        MomentModel mm = myApp.getModel().getMomentModel();
        org.json.JSONObject debug = new org.json.JSONObject();
        debug.put("virtualReality", true);
        // Promo mode is switched by putting debug.virtualReality into the loaded options and
        // invalidating the store.
        ConfigStore.getLoaded().getData().put("debug", debug);
        ConfigStore.geti().invalidate();
        ShadowLooper.idleMainLooper();
        long local = mm.moment.getLocalTimeMs();
        // Promo mode fixes the year and local hour and sets the temperature to 18; turning it off
        // brings back a live, current time.
        assertEquals(2014, TimeUtil.getYear(local));
        assertEquals(7, (int) TimeUtil.getHourOfDay(local));
        assertEquals(18, mm.weather.temperature.getValue(), 0.01);
        debug.put("virtualReality", false);
        ConfigStore.geti().invalidate();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeUtil.getYear(mm.moment.getLocalTimeMs()) > 2014);
        assertTrue(mm.moment.isLive());
    }

    @Test
    public void adControllerStartsInterstitialAndShowsEvents() throws Exception {
        // start() returns the app as an AppController; the cast shows the same object is also an
        // ActivityAdController.
        final ActivityAdController app = (ActivityAdController) start();
        assertNotNull(app.getInterstitialController());
        // The getter returns the same owner each time, not a new one.
        assertSame(app.getInterstitialOwner(), app.getInterstitialOwner());
        // the ad network stand-in never fills an ad by itself
        assertTrue(app.getInterstitialOwner().isLoading() && !app.getInterstitialOwner().isLoaded());
        // An app event shows its text in the HUD message panel as a HudLabel on the stage;
        // hideAllEvents removes it.
        app.showEvent(new AppEvent("test", "Weather updated"));
        ShadowLooper.idleMainLooper();
        HudLabel message = (HudLabel) app.getHudView().getMessagePanel().getView();
        assertEquals("Weather updated", message.getText());
        assertNotNull(message.stage);
        app.hideAllEvents();
        assertNull(app.getHudView().getMessagePanel().getView());
        // with landscape locking off (debug) no interstitial controller is started
        DebugSettings.setLandscapesLockingDisabled(true);
        myActivity.pause().stop().destroy();
        myActivity = Robolectric.buildActivity(MainActivity.class).setup();
        final ActivityAdController second = myActivity.get().getHost().getApp();
        waitFor(new Condition() {
            public boolean holds() {
                return second.isReady();
            }
        });
        assertNull(second.getInterstitialController());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void menuKeyOpensMainMenuWhereTheHudHasNoMoreButton() throws Exception {
        // This small landscape configuration has no more button in the HUD; the menu key opens the
        // host's main menu dialog.
        start();
        myActivity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        myActivity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu.isShowing());
        assertSame(myActivity.get().getHost().getMainMenu().getDialog(), menu);
    }

    @Test
    public void settingsResultsOpenSubscriptionsOrSendAReport() throws Exception {
        start();
        ShadowActivity activity = Shadows.shadowOf(myActivity.get());
        myActivity.get().getHost().getMainMenu().show();
        Shadows.shadowOf(myActivity.get().getHost().getMainMenu().getDialog()).clickOnItem(0);
        Intent settings = activity.getNextStartedActivity();
        // Result code 1 opens a VIEW intent whose data mentions subscriptions. Code 5 starts an
        // intent that wraps, under EXTRA_INTENT, a SEND intent whose text holds the location id
        // and the Android release.
        activity.receiveResult(settings, 1, null);
        Intent subscriptions = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, subscriptions.getAction());
        assertTrue(subscriptions.getDataString().contains("subscriptions"));
        activity.receiveResult(settings, 5, null);
        Intent report = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, report.getAction());
        String text = report.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(myApp.getModel().getLocation().getResolvedId()) && text.contains("Android " + android.os.Build.VERSION.RELEASE));
        // other results change nothing
        activity.receiveResult(settings, 6, null);
        activity.receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        assertNull(activity.getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeExitWhenConfirmationIsOn() throws Exception {
        start();
        GeneralSettings.setExitConfirmationEnabled(true);
        myActivity.get().onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative answer keeps the activity open; a second Back builds a new dialog, and its
        // positive answer finishes the activity.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(myActivity.get().isFinishing());
        myActivity.get().onBackPressed();
        assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(myActivity.get().isFinishing());
        // with the switch off, Back asks nothing
        GeneralSettings.setExitConfirmationEnabled(false);
        myActivity.pause().stop().destroy();
        myActivity = Robolectric.buildActivity(MainActivity.class).setup();
        // Dialogs are reset so the null check sees only the new activity. The setting is switched
        // back on at the end for the tests that follow.
        ShadowAlertDialog.reset();
        myActivity.get().onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        GeneralSettings.setExitConfirmationEnabled(true);
    }

    /**
     * Sends a key down only, idles, and returns whether the activity consumed it.
     */
    private boolean key(int code) {
        boolean consumed = myActivity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ShadowLooper.idleMainLooper();
        return consumed;
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void dpadReachesMovesAndLeavesForecastPanelAndTimeBar() throws Exception {
        start();
        ForecastPanel panel = find(myApp.getHudView(), ForecastPanel.class);
        TimeBar bar = find(myApp.getHudView(), TimeBar.class);
        MomentModel mm = myApp.getModel().getMomentModel();
        long live = mm.moment.getLocalTimeMs();
        // the arrows move the focus to the panel; it then steps a day and back, and leaves at today
        assertTrue(key(KeyEvent.KEYCODE_DPAD_RIGHT) && panel.isFocusPartOfMe());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(panel.getTileContainer().getChildAt(1), panel.getSelectedTile());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(mm.moment.isLive());
        assertTrue(key(KeyEvent.KEYCODE_DPAD_LEFT) && !panel.isFocusPartOfMe());
        // down and down again reach the time bar: half an hour on and back to live, then it leaves
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(key(KeyEvent.KEYCODE_DPAD_DOWN) && bar.isFocusPartOfMe());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(live + 1800000L, mm.moment.getLocalTimeMs(), 60 * 1000L);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(mm.moment.isLive());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(!bar.isFocusPartOfMe() && panel.isFocusPartOfMe());
    }

    @Test
    public void tappedDayTileStaysInView() throws Exception {
        start();
        ForecastPanel panel = find(myApp.getHudView(), ForecastPanel.class);
        // The third tile of the row. After a tap and a second of animation it must be selected,
        // lie within the panel and still follow tile 1.
        DayTile tile = panel.getTileContainer().getChildAt(2);
        float x = tile.getGlobalX() + tile.getWidth() / 2;
        float y = tile.getGlobalY() + tile.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, new float[] {x}, y);
        touch(MotionEvent.ACTION_UP, t, t + 50, new float[] {x}, y);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertSame(tile, panel.getSelectedTile());
        assertTrue(tile.getGlobalX() >= 0 && tile.getGlobalX() + tile.getWidth() <= panel.getGlobalX() + panel.getWidth());
        // the row keeps its places: tile 2 follows tile 1
        DayTile before = panel.getTileContainer().getChildAt(1);
        assertEquals(before.getX() + before.getWidth(), tile.getX(), 0.5f);
    }

    private boolean onScreen(DisplayObject o) {
        // Visible and within the stage width.
        return o.isVisible() && o.getGlobalX() >= 0 && o.getGlobalX() + o.getWidth() <= myApp.getView().stage.getWidth();
    }

    @Test
    public void statusPanelShowsUpdateTimeExpiredAndErrorOnScreen() throws Exception {
        start();
        final Location location = myApp.getModel().getLocation();
        WeatherStatePanel panel = find(myApp.getHudView(), WeatherStatePanel.class);
        TextField label = find(panel, TextField.class);
        // A manual reload from the working server shows a text that starts with "Updated".
        location.weather.reload(true);
        waitFor(() -> location.weather.getWeatherTask() == null);
        assertTrue(label.getText(), label.getText().startsWith("Updated ") && onScreen(panel));
        // the cached weather grows old
        yo.lib.model.weather.cache.WeatherCache cache = yo.lib.model.weather.WeatherManager.geti().cache;
        yo.lib.model.weather.cache.WeatherCacheEntity entity = cache.getEntity(location.weather.current.createRequest(), false);
        // Moving the last successful download back a day makes the cached weather old; putEntity
        // and an idle bring up the expired text.
        entity.setSuccessfulDownloadTime(entity.getSuccessfulDownloadTimeAsDate() - 24 * 3600 * 1000L);
        cache.putEntity(entity);
        ShadowLooper.idleMainLooper();
        assertEquals("Weather expired", label.getText());
        assertTrue(onScreen(panel));
        // the server is down: a short error, with its reload button
        myServer.stop();
        location.weather.reload(true);
        waitFor(() -> location.weather.getWeatherTask() == null);
        assertEquals("Update error", label.getText());
        assertTrue(onScreen(panel) && onScreen(panel.getReloadButton()));
        // the notification of the manual reload ends, and the panel grows back to the expired weather
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Weather expired", label.getText());
        assertTrue(onScreen(panel));
    }

    @Test
    public void unknownLocationLeavesTheHudAndItsDownloadErrorIsLogged() throws Exception {
        start();
        final Location location = myApp.getModel().getLocation();
        // a manual reload starts the status panel's notification timer, which ends after the switch
        location.weather.reload(true);
        waitFor(() -> location.weather.getWeatherTask() == null);
        // The stub answers this id with a logged HTTP 404. Four seconds after the switch the
        // location has no info.
        location.select("gn:999999999");
        waitFor(() -> org.robolectric.shadows.ShadowLog.getLogs().stream().anyMatch(l -> String.valueOf(l.msg).matches("HTTP 404, url=.*999999999.*")));
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(location.getInfo());
    }
}
