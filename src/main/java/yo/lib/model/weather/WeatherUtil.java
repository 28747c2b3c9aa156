/*
 * Formats how long ago a weather reading was updated, in minutes, hours or days.
 */
package yo.lib.model.weather;

import rs.lib.time.TimeUtil;

import yo.lib.model.weather.model.MomentWeather;

public class WeatherUtil {

    /**
     * "Updated 5 min ago"; empty when the update time is unknown.
     */
    public static String formatUpdateTime(MomentWeather weather) {
        long time = weather.updateTime.value;
        if (time == 0) return "";
        // Whole minutes, rounded down; e.g. 150 min shows as 2 h and 3000 min as 50 h, which is 2
        // days. A future time gives a negative count and shows as just now.
        long min = (TimeUtil.getCurrentTime() - time) / 60000;
        if (min < 1) return "Updated just now";
        if (min < 60) return "Updated " + min + " min ago";
        long hours = min / 60;
        if (hours < 48) return "Updated " + hours + " h ago";
        return "Updated " + (hours / 24) + " days ago";
    }
}
