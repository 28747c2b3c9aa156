/*
 * Holds the forecast intervals for one location and answers time queries on them. readWeather
 * resets every field, fills them from a ForecastWeatherModel parsed out of the node, and copies
 * the entity's error. The lookups scan forecastPoints, a list of half-open GMT intervals. Day
 * counting converts the last interval's end into the location's time zone, which is taken as 0
 * when the location or its info is missing.
 */
package yo.lib.model.location.weather;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rs.lib.RsError;
import rs.lib.time.TimeRange;
import rs.lib.time.TimeUtil;

import yo.lib.model.location.Location;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.model.ForecastWeatherModel;

public class ForecastWeather extends BaseLocationWeather {
    /** In time order; empty when there is no forecast. */
    public List<WeatherPoint> forecastPoints = new ArrayList<>();
    public RsError error;
    private String myProviderId;
    private String myLink;
    private long myUpdateTime;

    public ForecastWeather(Location location) {
        super(location, WeatherRequest.FORECAST);
    }

    @Override
    protected void readWeather(JSONObject node) {
        // Reset to a new list, so a null node leaves no points from the previous read.
        forecastPoints = new ArrayList<>();
        myProviderId = null;
        myLink = null;
        myUpdateTime = 0;
        if (node != null) {
            ForecastWeatherModel model = new ForecastWeatherModel();
            model.readJson(node);
            forecastPoints = model.points;
            myProviderId = model.getProviderId();
            myLink = model.getLink();
            myUpdateTime = model.getUpdateTime();
        }
        error = myEntity != null ? myEntity.getError() : null;
    }

    public boolean have() {
        return !forecastPoints.isEmpty();
    }

    /**
     * Linear scan that returns the first interval with start <= gmt < end, or -1 when gmt is
     * before, after or in a gap between intervals; e.g. with [0, 3600000) and [3600000, 7200000),
     * gmt 3600000 gives index 1.
     */
    public int findForecastPointIndexForGmt(long gmt) {
        for (int i = 0; i < forecastPoints.size(); i++) {
            WeatherPoint p = forecastPoints.get(i);
            if (p.getStart() <= gmt && gmt < p.getEnd()) return i;
        }
        return -1;
    }

    public WeatherPoint findForecastPointForGmt(long gmt) {
        int i = findForecastPointIndexForGmt(gmt);
        return i == -1 ? null : forecastPoints.get(i);
    }

    /**
     * Spans the first start to the last end and relies on the list being in time order; gaps
     * inside the forecast are not reflected.
     */
    public TimeRange getTimeRangeGmt() {
        if (forecastPoints.isEmpty()) return null;
        return new TimeRange(forecastPoints.get(0).getStart(), forecastPoints.get(forecastPoints.size() - 1).getEnd());
    }

    /** The local start of today in the location's zone. */
    public long createTodayDate() {
        return TimeUtil.getDayStart(TimeUtil.getLocalNow(getTimeZone()));
    }

    /** Local days from today through the last day the forecast reaches; 0 without a forecast. */
    public int findForecastDayCount() {
        if (forecastPoints.isEmpty()) return 0;
        // One millisecond before the exclusive end, so a forecast ending exactly at local midnight
        // counts only up to the day before.
        long lastLocal = TimeUtil.gmtToLocal(forecastPoints.get(forecastPoints.size() - 1).getEnd() - 1, getTimeZone());
        // Adds one so that today itself counts, and Math.max keeps the result from going below 0.
        return Math.max(0, TimeUtil.getDaysBetween(lastLocal, createTodayDate()) + 1);
    }

    private float getTimeZone() {
        // Zone 0 when the location or its info is missing.
        return myLocation != null && myLocation.getInfo() != null ? myLocation.getInfo().getTimeZone() : 0;
    }

    public String getDataProviderId() {
        return myProviderId;
    }

    public long getUpdateTime() {
        return myUpdateTime;
    }

    public String getWeatherLink() {
        return myLink;
    }
}
