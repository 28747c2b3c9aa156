/*
 * Parses a current-weather node into one MomentWeather and copies the base class's update time,
 * provider id and link onto it, marking it "current".
 */
package yo.lib.model.weather.model;

import org.json.JSONObject;

import yo.lib.model.weather.WeatherModel;

public class CurrentWeatherModel extends WeatherModel {
    public MomentWeather weather = new MomentWeather();

    @Override
    protected void doReadJson(JSONObject node) {
        weather.readJson(node);
        weather.updateTime.value = getUpdateTime();
        weather.providerId = getProviderId();
        weather.link = getLink();
        weather.setSource("current");
    }
}
