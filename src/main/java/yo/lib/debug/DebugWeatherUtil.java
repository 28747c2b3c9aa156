/*
 * Debug helpers that rewrite a recorded weather JSON in place: one stamps the update time with a
 * given now, the other moves every interval by the same whole-day shift.
 */
package yo.lib.debug;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.lib.time.TimeUtil;

/**
 * Re-dates recorded weather responses ({"weather": ...}) so that they look fresh.
 */
public class DebugWeatherUtil {

    /**
     * JSON without a weather node is left unchanged.
     */
    public static void adjustCurrentDomStartTime(JSONObject json, long now) {
        JSONObject weather = json.optJSONObject("weather");
        if (weather == null) return;
        try {
            weather.put("updateTime", now);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Shifts every time by whole days so that the first interval falls on today in the given zone.
     */
    public static void adjustForecastDomStartTime(JSONObject json, float timeZone) {
        JSONObject weather = json.optJSONObject("weather");
        JSONArray intervals = weather == null ? null : weather.optJSONArray("intervals");
        if (intervals == null || intervals.length() == 0) return;
        // The first interval is the reference; a missing start reads as 0.
        long first = intervals.optJSONObject(0).optLong("start");
        long today = TimeUtil.getDayStart(TimeUtil.getLocalNow(timeZone));
        // Difference of two local day starts, so the shift is whole days; e.g. if the first
        // interval falls two days before today, every start and end moves forward two days.
        long shift = today - TimeUtil.getDayStart(TimeUtil.gmtToLocal(first, timeZone));
        try {
            for (int i = 0; i < intervals.length(); i++) {
                JSONObject item = intervals.getJSONObject(i);
                item.put("start", item.optLong("start") + shift);
                item.put("end", item.optLong("end") + shift);
            }
            // updateTime gets the same shift only when present, keeping it in step with the
            // intervals.
            if (weather.has("updateTime")) weather.put("updateTime", weather.optLong("updateTime") + shift);
        } catch (Exception e) {
            // Checked JSON errors surface as unchecked exceptions.
            throw new RuntimeException(e);
        }
    }
}
