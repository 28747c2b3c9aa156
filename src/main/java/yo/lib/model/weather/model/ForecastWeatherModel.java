/*
 * Parses a forecast node's "intervals" array into WeatherPoints. Each point gets its own
 * MomentWeather, stamped with the response's update time and provider id and the source
 * "forecast". Points are linked to the next one in array order.
 */
package yo.lib.model.weather.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.WeatherModel;

/**
 * Forecast intervals "intervals": [{start, end, ...weather}] in time order.
 */
public class ForecastWeatherModel extends WeatherModel {
    public List<WeatherPoint> points = new ArrayList<>();

    @Override
    protected void doReadJson(JSONObject node) {
        // Reset, so reading again does not append to old points; a missing array leaves the list
        // empty.
        points = new ArrayList<>();
        JSONArray intervals = node.optJSONArray("intervals");
        if (intervals == null) return;
        WeatherPoint prev = null;
        for (int i = 0; i < intervals.length(); i++) {
            JSONObject item = intervals.optJSONObject(i);
            // Entries that are not objects are skipped, and the chain links straight over them.
            if (item == null) continue;
            MomentWeather w = new MomentWeather();
            w.readJson(item);
            w.updateTime.value = getUpdateTime();
            w.providerId = getProviderId();
            w.setSource("forecast");
            // A missing start or end reads as 0.
            WeatherPoint p = new WeatherPoint(item.optLong("start"), item.optLong("end"), w);
            if (prev != null) prev.setNext(p);
            points.add(p);
            prev = p;
        }
    }
}
