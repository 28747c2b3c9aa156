/*
 * Static conversions used by the weather database and the entity's toString: times to GMT text,
 * and weather models to and from their raw JSON text.
 */
package yo.lib.model.weather.cache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import yo.lib.model.weather.WeatherModel;
import yo.lib.model.weather.model.CurrentWeatherModel;
import yo.lib.model.weather.model.ForecastWeatherModel;

/**
 * Conversions between weather cache fields and their database columns.
 */
public class EntityTypeConverter {

    public static String downloadTimeToString(long time) {
        // Zero means no download yet and prints as null.
        if (time == 0) return null;
        // A new format per call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    public static String weatherModelToString(WeatherModel model) {
        return model == null || model.getJson() == null ? null : model.getJson().toString();
    }

    public static WeatherModel stringToWeatherModel(String requestId, String text) {
        if (text == null) return null;
        // Request ids starting with "forecast" parse as forecasts; every other id parses as
        // current weather.
        WeatherModel model = requestId.startsWith("forecast") ? new ForecastWeatherModel() : new CurrentWeatherModel();
        try {
            model.readJson(new JSONObject(text));
        } catch (Exception e) {
            // Unparsable text gives a null model, which WeatherLoadTask treats as needing a
            // download.
            return null;
        }
        return model;
    }
}
