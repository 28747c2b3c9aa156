package yo.lib;

import rs.lib.ui.texture.TextureAtlas;

import yo.lib.yogl.ui.weather.WeatherIconPicker;

/**
 * Obfuscated view of the library singleton AppHost: c() = the instance, c = its ui atlas, b() = the
 * weather icon picker.
 */
public abstract class b_2 {
    public TextureAtlas c;

    public static b_2 c() {
        return AppHost.getInstance();
    }

    public WeatherIconPicker b() {
        return getWeatherIconPicker();
    }

    public abstract WeatherIconPicker getWeatherIconPicker();
}
