/*
 * Tests Moment with the clock fixed through TimeUtil.setDebugGmt. It covers local time in a
 * fractional time zone and setters that raise one onChange per apply(). It also covers setLocalDay
 * keeping the time of day, the local lock, and DateChangeMonitor firing once as local midnight
 * passes. The @After hook sets the debug time back to 0 after each test.
 */
package rs.lib.time;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MomentTest {
    /**
     * One hour in ms, used for zone offsets.
     */
    private static final long H = TimeUtil.HOUR_MS;

    @After
    public void clockBack() {
        TimeUtil.setDebugGmt(0);
    }

    @Test
    public void localTimeInAZoneAndOneChangePerApply() {
        // "now" is 2024-06-01 02:00 GMT: still May 31 at 22:30 in a -3.5 h zone
        long nowGmt = TimeUtil.makeTime(2024, 5, 1, 2, 0, 0);
        TimeUtil.setDebugGmt(nowGmt);
        Moment m = new Moment();
        final int[] changes = {0};
        m.onChange.add(e -> changes[0]++);
        m.setTimeZone(-3.5f);
        m.apply();
        assertEquals(1, changes[0]);
        assertTrue(m.isLive());
        // 02:00 GMT minus 3.5 h is 22:30 on the previous local day, so the local day starts at
        // that day's midnight and the hour of day is 22.5.
        assertEquals(TimeUtil.makeTime(2024, 4, 31, 0, 0, 0), m.getLocalDayStartMs());
        assertEquals(22.5f, TimeUtil.getHourOfDay(m.getLocalTimeMs()), 0.01f);
        assertTrue(m.isToday());

        long tomorrowNoon = TimeUtil.makeTime(2024, 5, 1, 12, 0, 0);
        // Setters change state at once, and isLive turns false, but onChange waits for apply();
        // the second apply has nothing new and fires nothing.
        m.setLocalTimeMs(tomorrowNoon);
        m.setTimeZone(-3.5f);
        m.setLocalTimeMs(tomorrowNoon);
        assertFalse(m.isLive());
        assertEquals(1, changes[0]);
        m.apply();
        m.apply();
        assertEquals("several setters, one change", 2, changes[0]);
        // GMT is local time minus the -3.5 h offset, so 12:00 local is 15:30 GMT.
        assertEquals(tomorrowNoon + 3 * H + H / 2, m.getGmtTime());
        assertTrue(m.isTomorrow());

        // another day keeps the time of day; today goes live unless the moment is locked
        m.setLocalDay(TimeUtil.makeTime(2024, 5, 5, 3, 0, 0));
        assertEquals(TimeUtil.makeTime(2024, 5, 5, 12, 0, 0), m.getLocalTimeMs());
        // While locked, moving to today keeps the set noon and stays off live; unlocked, the same
        // call makes the moment live.
        m.setLocalLock(true);
        m.setLocalDay(m.getLocalNow());
        assertFalse(m.isLive());
        assertEquals(TimeUtil.makeTime(2024, 4, 31, 12, 0, 0), m.getLocalTimeMs());
        m.setLocalLock(false);
        m.setLocalDay(m.getLocalNow());
        assertTrue(m.isLive());

    }

    @Test
    public void dateChangeMonitorFiresOnceAtLocalMidnight() {
        // 23:50 in a +5.75 zone
        TimeUtil.setDebugGmt(TimeUtil.makeTime(2024, 0, 1, 23, 50, 0) - (long) (5.75 * H));
        Moment m = new Moment();
        m.setTimeZone(5.75f);
        DateChangeMonitor monitor = new DateChangeMonitor(m);
        final int[] changes = {0};
        monitor.onChange.add(e -> changes[0]++);
        // Each setDebugGmt call has to reach the monitor with no looper idle: 23:55 is still the
        // same local day, and 00:05 is the next.
        TimeUtil.setDebugGmt(TimeUtil.getCurrentTime() + 5 * 60000);
        assertEquals("still the same local day", 0, changes[0]);
        TimeUtil.setDebugGmt(TimeUtil.getCurrentTime() + 10 * 60000);
        assertEquals(1, changes[0]);
        // An hour later the day is unchanged, so there is no second change; after dispose, even a
        // full day later fires nothing.
        TimeUtil.setDebugGmt(TimeUtil.getCurrentTime() + H);
        assertEquals(1, changes[0]);
        monitor.dispose();
        TimeUtil.setDebugGmt(TimeUtil.getCurrentTime() + 24 * H);
        assertEquals("disposed", 1, changes[0]);
    }
}
