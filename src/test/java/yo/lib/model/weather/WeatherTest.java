/*
 * Tests the weather side of the model against a local StubServer: current weather and forecast for
 * a location, the memory and database caches, errors for unknown places, and the weather and day
 * data that a MomentModel derives for a chosen moment. setUp reuses
 * LocationInfoDownloadTaskTest.startModel and makes London the home favorite. It then selects that
 * favorite and waits until both weather parts are loaded and no task runs, and only after that
 * applies the model. weatherAt moves the model's moment and applies the moment and then the model,
 * in that order, so the returned MomentWeather reflects the new time. tearDown clears the debug
 * clock that some tests set, then stops the server.
 */
package yo.lib.model.weather;

import static org.junit.Assert.*;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import rs.lib.time.TimeUtil;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationInfoDownloadTaskTest;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.location.moment.MomentDay;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.TemperaturePointRange;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheEntity;
import yo.lib.model.weather.cache.WeatherDatabaseHolder;
import yo.lib.model.weather.model.MomentWeather;
import yo.server.stub.StubServer;
import rs.lib.RsError;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.ObjectEvent;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherTest {
    /**
     * One hour in milliseconds, used for every time offset below.
     */
    private static final long H = TimeUtil.HOUR_MS;
    private StubServer myServer;
    private Location myLocation;
    private MomentModel myModel;

    /**
     * Lets waitFor poll any state, not just a task's end.
     */
    interface Condition {
        boolean met();
    }

    /**
     * Polls the same way as waitFinish, up to 1000 rounds of 10 ms while idling the main looper,
     * then fails if the condition never held.
     */
    private static void waitFor(Condition c) throws InterruptedException {
        for (int i = 0; i < 1000 && !c.met(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(c.met());
    }

    /** London as the home location of the app's model, with its weather loaded from the stand-in. */
    @Before
    public void setUp() throws Exception {
        myServer = LocationInfoDownloadTaskTest.startModel();
        LocationManager manager = new LocationManager();
        // One favorite with London's id; select("#home") below resolves to it.
        manager.readFavoriteLocationsJson(new JSONObject("{location: [{id: 'gn:2643743'}]}"));
        myLocation = new Location(manager, "test");
        myModel = new MomentModel(myLocation, "test");
        myLocation.select("#home");
        myModel.setEnabled(true);
        // The null-task check matters as well as the two have() checks, because a running task
        // could still replace the data the tests read.
        waitFor(() -> myLocation.weather.current.have() && myLocation.weather.forecast.have() && myLocation.weather.getWeatherTask() == null);
        myModel.apply();
    }

    @After
    public void tearDown() {
        TimeUtil.setDebugGmt(0);
        myServer.stop();
    }

    /**
     * The returned object is the model's own weather, so the next call changes it.
     */
    private MomentWeather weatherAt(long gmt) {
        myModel.moment.setGmtTime(gmt);
        myModel.moment.apply();
        myModel.apply();
        return myModel.weather;
    }

    @Test
    public void reloadFillsCurrentAndForecastAndTheNextComesFromTheCache() throws Exception {
        assertEquals("London", myLocation.getInfo().getName());
        MomentWeather current = myLocation.weather.current.weather;
        assertTrue(current.temperature.isProvided());
        assertNotNull(current.sky.clouds.getValue());
        assertEquals("metar", myLocation.weather.current.getLastResponseProviderId());
        assertEquals("metar", myLocation.getInfo().getServerInfo().getCurrentProviderId());
        assertEquals("EGRB", myLocation.getInfo().getServerInfo().getStationInfo().getId());
        // Forty forecast points, as the server's response provides.
        assertEquals(40, myLocation.weather.forecast.forecastPoints.size());
        assertFalse(current.isExpired());

        // the server is gone: the memory cache, then the database, serve the weather without a download
        myServer.stop();
        final WeatherRequest request = myLocation.weather.current.createRequest();
        // The database save happens after the load and not on the caller's thread, so the test
        // waits until the current entry can be read back.
        waitFor(() -> WeatherDatabaseHolder.geti().load(request.getLocationId(), "current", request.resolveServerProviderId()) != null);
        // The memory cache still holds the entry, so reload(false) starts no task at all.
        myLocation.weather.reload(false);
        assertNull(myLocation.weather.getWeatherTask());
        // Clearing the memory cache sends the next reload to the database; a task runs but must
        // end with no error on either part.
        WeatherManager.geti().cache.getData().clear();
        myLocation.weather.reload(false);
        waitFor(() -> myLocation.weather.getWeatherTask() == null);
        assertTrue(myLocation.weather.current.have());
        assertNull(current.getError());
        assertNull(myLocation.weather.forecast.error);
    }

    @Test
    public void maxAgeIsCappedAtADayAndDayOldCurrentWeatherIsPurged() throws Exception {
        final WeatherCache cache = WeatherManager.geti().cache;
        final WeatherRequest request = myLocation.weather.current.createRequest();
        final String provider = request.resolveServerProviderId();
        // A maxAge of 172800 s, two days, is stored as 86400 s: the expiry age is capped at one
        // day.
        cache.putJson(request, new JSONObject("{weather: {provider: {id: 'metar'}, temperature: 5}, httpHeaders: {maxAge: 172800}}"));
        assertEquals(86400, cache.getEntity(request, false).getExpireAgeSec());
        // Moving the successful download 25 hours back puts the entry past that one-day cap.
        cache.getEntity(request, false).setSuccessfulDownloadTime(TimeUtil.getCurrentTime() - 25 * H);
        // a save that comes while one runs waits for it; the next one purges
        waitFor(() -> {
            cache.invalidate();
            return cache.getEntity(request, false) == null && WeatherDatabaseHolder.geti().load(request.getLocationId(), "current", provider) == null;
        });
        // Only the current entry is purged; the forecast entry for the same place stays.
        assertNotNull(cache.getEntity(myLocation.weather.forecast.createRequest(), false));
    }

    @Test
    public void infoUpdateThatAlsoHandsTheLandscapeToTheCityReloadsTheWeather() throws Exception {
        // Manhattan with a landscape the user chose; its city, New York, is not stored yet
        LocationInfo manhattan = new LocationInfo(null);
        // Manhattan is put with a landscape the user chose and is then looked up as gn:5125771.
        manhattan.readJson(new JSONObject("{server: {id: '5125771', name: 'Manhattan', e_time_zone: '-5:00'}, landscape: 'com.example.park'}"));
        LocationInfoCollection.geti().put(manhattan);
        myLocation.select("gn:5125771");
        waitFor(() -> myLocation.weather.current.have() && myLocation.weather.forecast.have() && myLocation.weather.getWeatherTask() == null);
        // An array, so that the anonymous listener can increment it.
        final int[] weatherChanges = {0};
        myLocation.onChange.add(new EventListener() {
            public void onEvent(Event e) {
                // Counts only the change events whose delta carries a weather part.
                if (((LocationDelta) ((ObjectEvent) e).data).weather != null) weatherChanges[0]++;
            }
        });
        LocationInfoDownloadTask task = new LocationInfoDownloadTask(new ServerLocationInfoRequest("gn:5125771"), new LocationManager());
        task.start();
        LocationInfoDownloadTaskTest.waitFinish(task);
        // After the download, the landscape belongs to the city gn:5128581 and not to Manhattan,
        // and the info change also reloaded the weather, as the counter shows.
        assertEquals("com.example.park", LocationInfoCollection.geti().get("gn:5128581").getLandscapeId());
        assertNull(manhattan.getLandscapeId());
        assertTrue(weatherChanges[0] > 0);
    }

    @Test
    public void unknownPlaceRecordsTheError() throws Exception {
        // The load runs directly, outside any Location, for a place the server does not know.
        WeatherRequest request = new WeatherRequest("gn:999", "current");
        WeatherLoadTask task = new WeatherLoadTask(request);
        task.start();
        LocationInfoDownloadTaskTest.waitFinish(task);
        WeatherCacheEntity entity = WeatherManager.geti().cache.getEntity(request, false);
        // The cache keeps an entity for the failed load, with the error and a download time but no
        // weather model.
        assertEquals("loadError", entity.getError().getId());
        assertNull(entity.getWeatherModel());
        assertTrue(entity.getDownloadTime() > 0);
    }

    @Test
    public void momentWeatherComesFromTheRightSource() {
        long now = TimeUtil.getCurrentTime();
        // At the present moment the model takes the current weather unchanged.
        assertEquals("current", myModel.weather.getSource());
        assertEquals(myLocation.weather.current.weather.temperature.getValue(), myModel.weather.temperature.getValue(), 0);

        MomentWeather w = weatherAt(now + 3 * H);
        assertEquals("forecast", w.getSource());
        ForecastWeather forecast = myLocation.weather.forecast;
        // Three hours ahead is served by the forecast and interpolated between the point covering
        // that time and its next point, so it lies between the two temperatures.
        WeatherPoint p = forecast.findForecastPointForGmt(now + 3 * H);
        float a = p.getWeather().temperature.getValue();
        float b = p.getNext().getWeather().temperature.getValue();
        assertTrue(w.temperature.getValue() >= Math.min(a, b) && w.temperature.getValue() <= Math.max(a, b));

        // Day start plus 36 hours is noon of the next day, which is served by the yrno forecast.
        long tomorrowNoon = TimeUtil.getDayStart(now) + 36 * H;
        w = weatherAt(tomorrowNoon);
        assertEquals("forecast", w.getSource());
        assertEquals("yrno", w.providerId);
        assertTrue(w.have);

        // 1.5 hours ahead: half way from the current weather to the forecast, also at a clock where the time
        // summed in float would be a minute off (a float step of today's epoch is 131072 ms)
        long clock = System.currentTimeMillis();
        TimeUtil.setDebugGmt(clock - clock % 131072 + 60000);
        // getCurrentTime returns this debug value from here on, until tearDown resets it.
        now = TimeUtil.getCurrentTime();
        float current = myLocation.weather.current.weather.temperature.getValue();
        // The forecast at 90 minutes is set to current + 10 and the result is current + 5: the
        // moment blends linearly from current to forecast and is half way at 90 minutes, with the
        // source still current. For example, current 10 and forecast 20 give 15.
        forecast.findForecastPointForGmt(now + 90 * 60000).getWeather().temperature.setValue(current + 10);
        w = weatherAt(now + 90 * 60000);
        assertEquals("current", w.getSource());
        assertEquals(current + 5, w.temperature.getValue(), 0.01);

        // a failed forecast download shows on the forecast moment; the day limit; far past is clear; debug overrides
        forecast.error = new RsError("loadError", "down");
        // With a one-day limit, the next day's noon plus an hour is limited and carries the
        // forecast error set above, while now is not limited.
        myModel.weatherController.setLimitedDaysCount(1);
        w = weatherAt(tomorrowNoon + H);
        assertEquals("loadError", w.getError().getId());
        assertTrue(w.isLimited());
        assertFalse(weatherAt(now).isLimited());
        // Five hours back the model has no weather at all.
        assertFalse(weatherAt(now - 5 * H).have);
        // A value set on the debug weather overrides what the sources give.
        myModel.weatherController.getDebugWeather().temperature.setValue(-30);
        assertEquals(-30, weatherAt(now + 2 * H).temperature.getValue(), 0);
    }

    @Test
    public void seasonFromMapSnowAndDebugAndMoonOfTheLocalDay() {
        MomentDay day = myModel.day;
        // makeTime takes months counted from zero, so 0 is January.
        weatherAt(TimeUtil.makeTime(2024, 0, 15, 12, 0, 0));
        assertEquals("winter", day.getSeasonId());
        assertFalse(day.isWeekend());
        weatherAt(TimeUtil.makeTime(2024, 6, 6, 12, 0, 0));
        assertEquals("summer", day.getSeasonId());
        assertTrue(day.isWeekend());
        weatherAt(TimeUtil.makeTime(2024, 9, 31, 12, 0, 0));
        assertTrue(day.isNotableDate(MomentDay.HALLOWEEN) && !day.isNotableDate(MomentDay.VALENTINE));
        day.setDebugSeasonId("naked");
        assertEquals("naked", day.getSeasonId());
        day.setDebugSeasonId(null);
        // A snow level of 5 on the current weather turns today's season to winter.
        myLocation.weather.current.weather.sky.precipitation.snow.level = 5;
        weatherAt(TimeUtil.getCurrentTime());
        assertEquals("winter", day.getSeasonId());

        // Saint Petersburg (+3), 4 January 2024: the moon rises at 01:10 that day, again at 02:34 the next
        myLocation.select("gn:498817");
        myModel.apply();
        // Local midnight expressed in GMT, with the +3 offset subtracted; the rise must fall
        // within the 24 hours of that local day.
        long dayStart = TimeUtil.makeTime(2024, 0, 4, 0, 0, 0) - 3 * H;
        weatherAt(dayStart + 12 * H);
        long rise = day.getMoonRiseSetTime().rise;
        assertTrue(rise >= dayStart && rise < dayStart + 24 * H);
    }

    @Test
    public void dayTemperatureRangeSunriseAndEaster() {
        MomentDay day = myModel.day;
        TemperaturePointRange range = day.getTemperatureRange();
        float currentTemperature = myLocation.weather.current.weather.temperature.getValue();
        // The day's range covers the current temperature and every forecast point left in today.
        assertTrue(range.min.value <= currentTemperature && currentTemperature <= range.max.value);
        for (WeatherPoint p : myLocation.weather.forecast.forecastPoints) {
            // Only the points that start after now and before the day start plus 24 hours are
            // checked.
            if (p.getStart() > TimeUtil.getCurrentTime() && p.getStart() < TimeUtil.getDayStart(TimeUtil.getCurrentTime()) + 24 * H) {
                float t = p.getWeather().temperature.getValue();
                assertTrue(range.min.value <= t && t <= range.max.value);
            }
        }
        // a range within the last forecast point, whose temperature is missing, is no range at all
        WeatherPoint last = myLocation.weather.forecast.forecastPoints.get(myLocation.weather.forecast.forecastPoints.size() - 1);
        last.getWeather().temperature.setValue(Float.NaN);
        // Using end - 1 keeps the GMT range inside the last point, whose NaN temperature gives
        // null.
        assertNull(day.findForecastTemperatureRangeGmtForGmtRange(last.getStart(), last.getEnd() - 1));

        // London, 21 June 2024: sunrise 03:43 GMT (04:43 BST) by the almanac
        weatherAt(TimeUtil.makeTime(2024, 5, 21, 12, 0, 0));
        long rise = day.getSunRiseSetTime().rise;
        // The computed sunrise may differ by up to three minutes.
        assertEquals(TimeUtil.makeTime(2024, 5, 21, 3, 43, 0), rise, 3 * 60000);

        // Easter 2024: 31 March in the west, 5 May in Saint Petersburg
        weatherAt(TimeUtil.makeTime(2024, 2, 31, 12, 0, 0));
        assertTrue(day.isNotableDate(MomentDay.EASTER));
        // A day a few days before the western date is not Easter.
        weatherAt(TimeUtil.makeTime(2024, 2, 26, 12, 0, 0));
        assertFalse(day.isNotableDate(MomentDay.EASTER));
        // Switching to Saint Petersburg gives the day its own Easter date.
        myLocation.select("gn:498817");
        myModel.apply();
        weatherAt(TimeUtil.makeTime(2024, 4, 5, 12, 0, 0));
        assertTrue(day.isNotableDate(MomentDay.EASTER));
    }
}
