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

import rs.lib.display.DisplayObject;
import rs.lib.time.TimeUtil;

import yo.lib.yogl.ui.timeBar.TimeBarTest;

@RunWith(RobolectricTestRunner.class)
public class ForecastPanelTest {
    @After
    public void tearDown() {
        TimeUtil.setDebugGmt(0);
    }

    private static int selectedDay(ForecastPanel panel) {
        return panel.getTileContainer().children.indexOf(panel.getSelectedTile());
    }

    @Test
    public void panelSelectsTheTappedDayAndTheDpadMovesTheSelection() {
        TimeBarTest.Fixture f = new TimeBarTest.Fixture();
        ForecastPanel panel = new ForecastPanel(f.location);
        f.stage.addChild(panel);
        panel.setWidth(1000);
        f.frame();
        // One tile per forecast day starting today, each pinned to its own day.
        int count = panel.getTileContainer().children.size();
        assertTrue(count >= 4);
        DayTile tile = panel.getTileContainer().getChildAt(2);
        long today = f.location.weather.forecast.createTodayDate();
        assertEquals(2, TimeUtil.getDaysBetween(tile.getMoment().getLocalTimeMs(), today));

        float x = tile.getGlobalX() + tile.getWidth() / 2;
        float y = tile.getGlobalY() + tile.getHeight() / 2;
        f.touch(MotionEvent.ACTION_DOWN, x, y);
        f.touch(MotionEvent.ACTION_UP, x, y);
        f.frame();
        assertSame(tile, panel.getSelectedTile());
        assertEquals(2, TimeUtil.getDaysBetween(panel.getMoment().getLocalTimeMs(), today));
        assertFalse(panel.getMoment().isLive());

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
}
