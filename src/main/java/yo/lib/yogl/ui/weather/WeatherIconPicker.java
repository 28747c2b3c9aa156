/*
 * Maps a weather state to a WeatherIcon frame constant by checking in priority order: missing or
 * failed weather, thunderstorm, precipitation, then cloud cover.
 */
package yo.lib.yogl.ui.weather;

import yo.lib.model.weather.model.MomentWeather;

/**
 * Picks the WeatherIcon frame for a weather state: thunderstorm, then precipitation by kind and
 * intensity, then the cloud cover with its night variant.
 */
public class WeatherIconPicker {
    public int pickForDayTime(MomentWeather w, boolean isNight) {
        if (w == null || w.getError() != null) {
            return WeatherIcon.UNSUPPORTED;
        }
        if (w.sky.thunderstorm.have()) {
            return WeatherIcon.THUNDERSTORM;
        }
        if (w.sky.precipitation.have()) {
            // Intensity is 0 for "light", 2 for "heavy" and 1 for anything else, and it is added
            // to the LIGHT_ constant. The light, moderate and heavy frames are therefore taken as
            // consecutive; for example, heavy snow is LIGHT_SNOW + 2.
            int intensity = "light".equals(w.sky.precipitation.intensity) ? 0 : "heavy".equals(w.sky.precipitation.intensity) ? 2 : 1;
            if (w.sky.precipitation.isSnow()) {
                return WeatherIcon.LIGHT_SNOW + intensity;
            }
            return WeatherIcon.LIGHT_RAIN + intensity;
        }
        String clouds = w.sky.clouds.getValue();
        if ("clear".equals(clouds)) return isNight ? WeatherIcon.CLEAR_NIGHT : WeatherIcon.CLEAR;
        if ("fair".equals(clouds)) return isNight ? WeatherIcon.FAIR_NIGHT : WeatherIcon.FAIR;
        if ("partlyCloudy".equals(clouds)) return isNight ? WeatherIcon.PARTLY_CLOUDY_NIGHT : WeatherIcon.PARTLY_CLOUDY;
        if ("mostlyCloudy".equals(clouds)) return isNight ? WeatherIcon.MOSTLY_CLOUDY_NIGHT : WeatherIcon.MOSTLY_CLOUDY;
        // Overcast has no night variant, and any other cloud value falls through to UNSUPPORTED.
        if ("overcast".equals(clouds)) return WeatherIcon.OVERCAST;
        return WeatherIcon.UNSUPPORTED;
    }
}
