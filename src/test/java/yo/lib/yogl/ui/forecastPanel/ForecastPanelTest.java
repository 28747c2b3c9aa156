/*
 * Tests ForecastPanel, the row of DayTile children built from a location's forecast, on the stage
 * of TimeBarTest.Fixture with its fixed clock and 3-hourly forecast. The tests tap and use the
 * D-pad to move between tiles, checking the selected tile and the panel's moment, and they lock
 * the days past a day limit. They also check that tile texts follow the unit system and forecast
 * changes, and where the row sits under a right-to-left language. Each change becomes visible
 * through Fixture.frame, which idles the main looper and validates the stage.
 */
package yo.lib.yogl.ui.forecastPanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.display.Image;
import rs.lib.display.TextField;
import rs.lib.locale.RsLocale;
import rs.lib.unit.UnitManager;
import rs.lib.time.TimeUtil;

import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.weather.LocationWeatherDelta;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.yogl.ui.timeBar.TimeBarTest;
import rs.lib.event.ObjectEvent;

@RunWith(RobolectricTestRunner.class)
public class ForecastPanelTest {
    @After
    public void tearDown() {
        // The fixture sets a debug clock; resetting it here keeps it out of other tests.
        TimeUtil.setDebugGmt(0);
    }

    /**
     * The selected tile's index in the container, which is its day offset from today.
     */
    private static int selectedDay(ForecastPanel panel) {
        return panel.getTileContainer().children.indexOf(panel.getSelectedTile());
    }

    @Test
    public void panelSelectsTheTappedDayAndTheDpadMovesTheSelection() {
        TimeBarTest.Fixture f = new TimeBarTest.Fixture();
        ForecastPanel panel = new ForecastPanel(f.location);
        f.stage.addChild(panel);
        // A width of 1000 on the 1000-wide stage fits at least four tiles.
        panel.setWidth(1000);
        f.frame();
        // One tile per forecast day starting today, each pinned to its own day.
        int count = panel.getTileContainer().children.size();
        assertTrue(count >= 4);
        DayTile tile = panel.getTileContainer().getChildAt(2);
        long today = f.location.weather.forecast.createTodayDate();
        // The third child lies two days after today's date.
        assertEquals(2, TimeUtil.getDaysBetween(tile.getMoment().getLocalTimeMs(), today));

        // A tap at the tile's centre in stage coordinates, down and then up, followed by a frame
        // so that the selection is laid out.
        float x = tile.getGlobalX() + tile.getWidth() / 2;
        float y = tile.getGlobalY() + tile.getHeight() / 2;
        f.touch(MotionEvent.ACTION_DOWN, x, y);
        f.touch(MotionEvent.ACTION_UP, x, y);
        f.frame();
        assertSame(tile, panel.getSelectedTile());
        assertEquals(2, TimeUtil.getDaysBetween(panel.getMoment().getLocalTimeMs(), today));
        // Choosing another day leaves live mode.
        assertFalse(panel.getMoment().isLive());

        // Keys reach the panel only while it has focus; dispatchKeyEvent returns true when the key
        // is handled.
        panel.setFocused(true);
        assertTrue(f.stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertEquals(3, selectedDay(panel));
        f.stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        f.stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(1, selectedDay(panel));
        // Left from tomorrow goes back to today, live.
        f.stage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(0, selectedDay(panel));
        assertTrue(panel.getMoment().isLive());
    }

    /**
     * The tile's second visible TextField holds its temperatures, which are empty when the day is
     * locked.
     */
    private static String temperatures(ForecastPanel panel, int day) {
        return TimeBarTest.visible(panel.getTileContainer().<DayTile>getChildAt(day), TextField.class).get(1).getText();
    }

    @Test
    public void daysPastTheLimitAreLockedAndTilesFollowUnitsAndForecast() {
        TimeBarTest.Fixture f = new TimeBarTest.Fixture();
        ForecastPanel panel = new ForecastPanel(f.location);
        f.stage.addChild(panel);
        panel.setWidth(1000);
        // With a limit of 2, tiles 0 and 1 show temperatures, while tiles 2 and 3 show a lock as
        // their one visible Image and have empty temperatures.
        panel.setLimitedDayCount(2);
        f.frame();
        for (int i = 0; i < 4; i++) {
            DayTile tile = panel.getTileContainer().getChildAt(i);
            assertEquals(i >= 2, TimeBarTest.visible(tile, Image.class).size() == 1);
            assertEquals(i >= 2, temperatures(panel, i).isEmpty());
        }
        // a new limit on the laid-out panel rebuilds its row with the new locks
        panel.setLimitedDayCount(3);
        f.frame();
        assertTrue(!temperatures(panel, 2).isEmpty() && temperatures(panel, 3).isEmpty());
        String before = temperatures(panel, 1);
        // Switches to whichever of us and metric is not selected, so the text must change; the
        // finally restores the original system for other tests.
        String id = UnitManager.geti().getSelectedUnitSystem().getId();
        UnitManager.geti().select("us".equals(id) ? "metric" : "us");
        try {
            f.frame();
            assertFalse(before.equals(temperatures(panel, 1)));
        } finally {
            UnitManager.geti().select(id);
        }
        f.frame();
        // Back on the original system, the text matches the earlier one.
        assertEquals(before, temperatures(panel, 1));
        // A forecast change of the location rebuilds the tiles.
        for (WeatherPoint p : f.location.weather.forecast.forecastPoints) {
            // Every point is lowered by 30 degrees, which changes the day's text under either unit
            // system.
            p.getWeather().temperature.setValue(p.getWeather().temperature.getValue() - 30);
        }
        LocationDelta delta = new LocationDelta();
        delta.weather = new LocationWeatherDelta();
        delta.weather.forecast = true;
        // The panel learns of the change only through this event, whose delta marks the forecast
        // as changed.
        f.location.onChange.dispatch(new ObjectEvent("change", delta));
        f.frame();
        assertFalse(before.equals(temperatures(panel, 1)));
    }

    @Test
    public void inRtlTheRowRunsLeftwardsFromTheRightEdge() {
        TimeBarTest.Fixture f = new TimeBarTest.Fixture();
        // Hebrew switches the layout to right-to-left; the finally restores English for later
        // tests.
        RsLocale.setLanguage("he");
        try {
            ForecastPanel panel = new ForecastPanel(f.location);
            f.stage.addChild(panel);
            panel.setWidth(1000);
            f.frame();
            DayTile today = panel.getTileContainer().getChildAt(0);
            DayTile tile = panel.getTileContainer().getChildAt(2);
            // Today's tile ends at the right edge, 1000, and tile 2 sits to its left while still
            // on screen.
            assertEquals(1000, today.getGlobalX() + today.getWidth(), 1);
            assertTrue(tile.isVisible() && tile.getGlobalX() >= 0 && tile.getGlobalX() < today.getGlobalX());
            float x = tile.getGlobalX() + tile.getWidth() / 2;
            float y = tile.getGlobalY() + tile.getHeight() / 2;
            f.touch(MotionEvent.ACTION_DOWN, x, y);
            f.touch(MotionEvent.ACTION_UP, x, y);
            f.frame();
            assertSame(tile, panel.getSelectedTile());
        } finally {
            RsLocale.setLanguage("en");
        }
    }
}
