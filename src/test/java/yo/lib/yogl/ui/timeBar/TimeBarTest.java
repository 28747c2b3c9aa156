/*
 * Tests TimeBar, the strip that shows hour labels, temperatures, weather icons and a cursor for a
 * location's moment, and holds Fixture, which ForecastPanelTest also uses. Fixture fixes the clock
 * at NOW_GMT and registers a GMT+3 place. It waits for the weather load that the select starts to
 * end, then replaces the forecast with 32 generated 3-hourly points and builds a MomentModel.
 * setUp puts a 1000 x 100 bar on the 1000 x 600 stage, with its moment copied from the model. The
 * tests read positions after frame and drive touches and keys; positions are checked against a 50
 * px side margin and a 900 px content width.
 */
package yo.lib.yogl.ui.timeBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.ThreadController;
import rs.lib.display.Container;
import rs.lib.display.DisplayObject;
import rs.lib.display.Stage;
import rs.lib.display.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.ui.weather.WeatherIcon;
import rs.lib.display.MovieClip;
import yo.lib.AppHost;

@RunWith(RobolectricTestRunner.class)
public class TimeBarTest {
    /** 2026-06-15 05:00 GMT: 08:00 at the test place (GMT+3), before 09:00, so today spans the bar from now. */
    static final long NOW_GMT = 1781499600000L;
    /**
     * One hour in milliseconds.
     */
    static final long HOUR = 3600000L;

    /** A known place (GMT+3) with a 3-hourly forecast from yesterday to three days ahead, on a 1000 x 600 stage. */
    public static class Fixture {
        /**
         * The stage runs on the main looper, which frame idles.
         */
        public Stage stage = new Stage(new ThreadController(Looper.getMainLooper()), 1);
        public Location location = new Location(new LocationManager(), "test");
        public MomentModel momentModel;

        public Fixture() {
            // the app's start loads the options on a worker thread: let it finish before the model is touched
            yo.host.Host.geti().waitLoaded();
            // The debug clock is set before anything reads the time, so the select and the
            // forecast below both use NOW_GMT.
            TimeUtil.setDebugGmt(NOW_GMT);
            stage.setSize(1000, 600);
            LocationInfo info = new LocationInfo(null);
            try {
                // e_time_zone 3 gives the place GMT+3; readJson throws a checked exception, which
                // is wrapped so the constructor needs no throws clause.
                info.readJson(new JSONObject("{server: {id: '1001', name: 'Testville', e_time_zone: 3}}"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            LocationInfoCollection.geti().put(info);
            location.select("1001");
            // the select starts a weather load (no server here): its end would replace the forecast filled below
            for (int i = 0; i < 500 && location.weather.getWeatherTask() != null; i++) {
                ShadowLooper.idleMainLooper();
                try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
            }
            // One more idle runs whatever the end of the task posted, before the forecast is
            // cleared.
            ShadowLooper.idleMainLooper();
            String[] clouds = {"clear", "partlyCloudy", "overcast", "mostlyCloudy"};
            // Points start 29 hours before now, at 03:00 local on the day before (now is 08:00
            // local), and 32 points of 3 hours reach 67 hours past now.
            long start = NOW_GMT - 29 * HOUR;
            List<WeatherPoint> points = location.weather.forecast.forecastPoints;
            points.clear();
            // Temperatures cycle from 12 to 20 and clouds through four values; the points with i %
            // 7 == 3, that is 3, 10, 17, 24 and 31, get heavy rain with probability 0.9.
            for (int i = 0; i < 32; i++) {
                MomentWeather w = new MomentWeather();
                w.temperature.setValue(12 + i % 9);
                w.sky.clouds.value = clouds[i % 4];
                if (i % 7 == 3) {
                    w.sky.precipitation.error = null;
                    w.sky.precipitation.mode = "rain";
                    w.sky.precipitation.intensity = "heavy";
                    w.sky.precipitation.probability = 0.9f;
                }
                WeatherPoint p = new WeatherPoint(start + i * 3 * HOUR, start + (i + 1) * 3 * HOUR, w);
                // Each point is chained to its successor through setNext, which the model reads as
                // getNext when it interpolates.
                if (i > 0) points.get(i - 1).setNext(p);
                points.add(p);
            }
            // The model is created after the forecast is filled, so it starts from these points.
            momentModel = new MomentModel(location, "test");
        }

        /**
         * Pending main-looper messages run first, so the validated layout reflects them.
         */
        public void frame() {
            ShadowLooper.idleMainLooper();
            stage.validate();
        }

        public void touch(int action, float x, float y) {
            // Builds a MotionEvent at the given stage coordinates, with down and event time both 0
            // and no meta state.
            stage.dispatchMotionEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    private Fixture f;
    private TimeBar bar;

    @Before
    public void setUp() {
        f = new Fixture();
        // As TimeBarController does: a bar for the location, its moment following the app moment.
        bar = new TimeBar(f.location, f.momentModel);
        // The bar's moment copies the model's, so it starts live at NOW_GMT.
        bar.getMoment().assign(f.momentModel.moment);
        f.stage.addChild(bar);
        bar.setSize(1000, 100);
        f.frame();
    }

    @After
    public void tearDown() {
        TimeUtil.setDebugGmt(0);
    }

    /**
     * Collects the direct children of c that are visible and instances of type, in child order;
     * the other tests use it to read what is shown.
     */
    public static <T extends DisplayObject> List<T> visible(Container c, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (DisplayObject o : c.children) {
            if (o.isVisible() && type.isInstance(o)) list.add(type.cast(o));
        }
        return list;
    }

    @Test
    public void barPlacesLabelsTemperaturesIconsAndCursor() {
        // Today's hour labels are laid out from the end of the day leftwards.
        List<TextField> labels = visible(bar.getTimeLayer().getTxtContainer(), TextField.class);
        assertTrue(labels.size() >= 4);
        // Labels come in right-to-left order, so each label must lie left of the one before it.
        float right = Float.MAX_VALUE;
        for (TextField label : labels) {
            assertTrue(label.getText().length() > 0);
            assertTrue(label.getX() < right);
            assertTrue(label.getX() >= 0 && label.getX() + label.getWidth() <= 1000);
            right = label.getX();
        }
        List<TextField> temperatures = visible(bar.getTemperatureLayer(), TextField.class);
        assertTrue(temperatures.size() >= 3);
        // Temperatures come left to right, and each ends in a degree sign.
        float left = -1;
        for (TextField t : temperatures) {
            assertTrue(t.getText().endsWith("\u00B0"));
            assertTrue(t.getX() > left && t.getX() + t.getWidth() <= 1000);
            left = t.getX();
        }
        List<WeatherIcon> icons = visible(bar.getWeatherLayer(), WeatherIcon.class);
        assertTrue(icons.size() >= 3);
        for (WeatherIcon icon : icons) {
            assertTrue(icon.frameIndex >= 0 && icon.frameIndex != WeatherIcon.UNSUPPORTED);
            assertTrue(icon.getX() >= 0 && icon.getX() + icon.getWidth() <= 1000);
        }
        // Live at 08:00: the cursor is at the side margin; six hours later it is 6/16 of the content width further.
        assertEquals(50, bar.getCursor().getX(), 1);
        Moment moment = bar.getMoment();
        moment.setLocalTimeMs(moment.getLocalTimeMs() + 6 * HOUR);
        moment.apply();
        // Six hours on gives 50 + 6/16 × 900 = 387.5, floored to 387; getTimeForX inverts
        // getXForTime to within a second.
        assertEquals(Math.floor(50 + 6 / 16f * 900), bar.getCursor().getX(), 1);
        assertEquals(moment.getLocalTimeMs(), bar.getTimeForX(bar.getXForTime(moment.getLocalTimeMs())), 1000);
        // Another day spans the content width 0..24 h, with labels at 0, 6, 12, 18 and 24 h; its noon is in the middle.
        moment.setLocalTimeMs(moment.getLocalDayStartMs() + 36 * HOUR);
        moment.apply();
        f.frame();
        assertEquals(500, bar.getCursor().getX(), 1);
        assertEquals(moment.getLocalTimeMs(), bar.getTimeForX(500), 120000);
        labels = visible(bar.getTimeLayer().getTxtContainer(), TextField.class);
        assertEquals(5, labels.size());
        // Label centres fall at 50 + i × 225 (900 / 4), that is 50, 275, 500, 725 and 950.
        for (int i = 0; i < 5; i++) {
            assertEquals(50 + i * 225, labels.get(i).getX() + labels.get(i).getWidth() / 2, 1);
        }
    }

    /**
     * Icons, hour labels and temperatures go into one list in a fixed order, so the LTR and RTL
     * lists can be compared item by item.
     */
    static List<DisplayObject> marks(TimeBar bar) {
        List<DisplayObject> list = new ArrayList<DisplayObject>(visible(bar.getWeatherLayer(), WeatherIcon.class));
        list.addAll(visible(bar.getTimeLayer().getTxtContainer(), TextField.class));
        list.addAll(visible(bar.getTemperatureLayer(), TextField.class));
        return list;
    }

    @Test
    public void weatherIconsFollowTheWeatherAndTheBarMirrorsInRtl() {
        // The icon is built from the frames of the weather_icons texture in the UI atlas, and
        // selectWeather picks among them.
        WeatherIcon icon = new WeatherIcon(new MovieClip(AppHost.getInstance().uiAtlas.getTexture("weather_icons")).getFrames());
        MomentWeather w = new MomentWeather();
        w.sky.clouds.value = "clear";
        // The second argument selects night: clear at night gives CLEAR_NIGHT, and by day CLEAR.
        icon.selectWeather(w, true);
        assertEquals(WeatherIcon.CLEAR_NIGHT, icon.frameIndex);
        icon.selectWeather(w, false);
        assertEquals(WeatherIcon.CLEAR, icon.frameIndex);
        w.sky.precipitation.error = null;
        w.sky.precipitation.mode = "snow";
        w.sky.precipitation.intensity = "light";
        // Light snow gives LIGHT_SNOW; adding a thunderstorm with probability 0.7 then gives
        // THUNDERSTORM instead.
        icon.selectWeather(w, false);
        assertEquals(WeatherIcon.LIGHT_SNOW, icon.frameIndex);
        w.sky.thunderstorm.error = null;
        w.sky.thunderstorm.probability = 0.7f;
        icon.selectWeather(w, false);
        assertEquals(WeatherIcon.THUNDERSTORM, icon.frameIndex);

        // With tomorrow shown the icons are laid out in two passes; RTL mirrors each icon once.
        bar.setTomorrowVisible(true);
        f.frame();
        // Labels, temperatures and the cursor mirror with them; a drag to the left moves forward.
        List<DisplayObject> ltr = marks(bar);
        // The LTR x positions are saved before the language changes.
        float[] xs = new float[ltr.size()];
        for (int i = 0; i < xs.length; i++) xs[i] = ltr.get(i).getX();
        RsLocale.setLanguage("he");
        try {
            // invalidateAll forces a full relayout under the new language.
            bar.invalidateAll();
            f.frame();
            // The same objects in the same order, only mirrored: x' = 1000 - x - width.
            assertEquals(ltr, marks(bar));
            for (int i = 0; i < xs.length; i++) {
                assertEquals(1000 - xs[i] - ltr.get(i).getWidth(), ltr.get(i).getX(), 1.5);
            }
            // The live cursor in RTL sits at 1000 - 50 = 950.
            assertEquals(950, bar.getCursor().getX(), 1);
            f.touch(MotionEvent.ACTION_DOWN, 950, 50);
            f.touch(MotionEvent.ACTION_MOVE, 930, 50);
            f.touch(MotionEvent.ACTION_MOVE, 650, 50);
            f.touch(MotionEvent.ACTION_UP, 650, 50);
            assertFalse(bar.getMoment().isLive());
            assertEquals(650, bar.getCursor().getX(), 1);
        } finally {
            RsLocale.setLanguage("en");
        }
    }

    @Test
    public void dragMovesTheMomentByTheTimeUnderTheFinger() {
        Moment moment = bar.getMoment();
        // Now in local milliseconds for the moment's time zone.
        long now = TimeUtil.getLocalNow(moment.getTimeZone());
        f.touch(MotionEvent.ACTION_DOWN, 50, 50);
        f.touch(MotionEvent.ACTION_MOVE, 70, 50);
        f.touch(MotionEvent.ACTION_MOVE, 350, 50);
        f.touch(MotionEvent.ACTION_UP, 350, 50);
        assertFalse(moment.isLive());
        // 300 px at 900/16 = 56.25 px per hour is about 5.33 hours, checked to within a minute.
        assertEquals(now + 300 / (900 / 16f) * HOUR, moment.getLocalTimeMs(), 60000);
        assertEquals(350, bar.getCursor().getX(), 1);
        // A drag back past now goes live.
        f.touch(MotionEvent.ACTION_DOWN, 350, 50);
        f.touch(MotionEvent.ACTION_MOVE, 330, 50);
        // Dragging to x = 0, before now, snaps to live with the cursor back at 50.
        f.touch(MotionEvent.ACTION_MOVE, 0, 50);
        f.touch(MotionEvent.ACTION_UP, 0, 50);
        assertTrue(moment.isLive());
        assertEquals(50, bar.getCursor().getX(), 1);
        // The D-pad steps half an hour while the bar has the focus; left never goes into the past.
        bar.setFocused(true);
        assertTrue(f.stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertEquals(now + HOUR / 2, moment.getLocalTimeMs(), 60000);
        // Half an hour gives 50 + 0.5/16 × 900 = 78.125, floored to 78.
        assertEquals(Math.floor(50 + 0.5f / 16 * 900), bar.getCursor().getX(), 1);
        // Left from half an hour ahead returns to now, which is live, and goes no further.
        f.stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(moment.isLive());
    }

    @Test
    public void limitButtonShowsPastTheLimitDay() {
        // With a one-day limit, today has no visible lock button, either because it is absent or
        // because it is hidden.
        bar.setLimitedDayCount(1);
        f.frame();
        DisplayObject button = bar.getChildByName("yo-transparent-button");
        assertTrue(button == null || !button.isVisible());
        // The next day is past a one-day limit: the lock button shows, centred.
        Moment moment = bar.getMoment();
        moment.setLocalTimeMs(moment.getLocalDayStartMs() + 36 * HOUR);
        moment.apply();
        f.frame();
        button = bar.getChildByName("yo-transparent-button");
        assertTrue(button.isVisible());
        // The button is centred at 500, the middle of the 1000-wide bar.
        assertEquals(500, button.getX() + button.getWidth() / 2, 1);
        // A limit of -1 removes the limit and hides the same button object.
        bar.setLimitedDayCount(-1);
        f.frame();
        assertFalse(button.isVisible());
    }
}
