package yo.lib;

import rs.lib.ui.texture.TextureAtlas;

import yo.lib.yogl.ui.weather.WeatherIcon;
import yo.lib.yogl.ui.weather.WeatherIconPicker;

/**
 * The library singleton: the app's one texture atlas (placeholder art made in code: a solid shape per
 * name, the weather strips with one frame per WeatherIcon index) and the weather icon picker.
 */
public class AppHost {
    private static AppHost ourInstance;
    public TextureAtlas uiAtlas;
    public TextureAtlas assets;
    private WeatherIconPicker myWeatherIconPicker = new WeatherIconPicker();

    /**
     * Synchronized, so threads asking at the same moment still share one instance.
     */
    public static synchronized AppHost getInstance() {
        if (ourInstance == null) {
            ourInstance = new AppHost();
        }
        return ourInstance;
    }

    private AppHost() {
        TextureAtlas atlas = new TextureAtlas();
        String[] names = {"lock", "pencil", "reload", "weather_icon", "ic_more_vert_white_24dp"};
        for (String name : names) {
            atlas.addTexture(name, 24, 24);
        }
        // BOUNDS + 1 frames, one for each WeatherIcon index from 0 through BOUNDS.
        atlas.addStrip("weather_icons", WeatherIcon.BOUNDS + 1, 20, 20);
        atlas.addStrip("weather_icons_large", WeatherIcon.BOUNDS + 1, 40, 40);
        uiAtlas = atlas;
        // Both fields point at the same atlas, so a texture added to one is in the other.
        assets = atlas;
    }

    public WeatherIconPicker getWeatherIconPicker() {
        return myWeatherIconPicker;
    }
}
