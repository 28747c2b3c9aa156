/*
 * Turns a cached current-weather JSON node into the shared MomentWeather object that callers read.
 * readWeather clears that object, parses the node through CurrentWeatherModel and copies the
 * result in. It then stamps the source, the expired flag and any error from the entity held by the
 * base class. The accessors only read that object and the provider id remembered from the last
 * parsed node.
 */
package yo.lib.model.location.weather;

import org.json.JSONObject;

import yo.lib.model.location.Location;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.model.CurrentWeatherModel;
import yo.lib.model.weather.model.MomentWeather;

public class CurrentWeather extends BaseLocationWeather {
    public MomentWeather weather = new MomentWeather();
    private String myLastResponseProviderId;

    public CurrentWeather(Location location) {
        super(location, WeatherRequest.CURRENT);
    }

    @Override
    protected void readWeather(JSONObject node) {
        // Cleared first, so a null node leaves no values from an earlier read and have ends up
        // false.
        weather.clear();
        if (node != null) {
            CurrentWeatherModel model = new CurrentWeatherModel();
            model.readJson(node);
            weather.setContent(model.weather);
            // Set only when a node is present; a null node keeps the id from the previous read.
            myLastResponseProviderId = model.getProviderId();
        }
        weather.setSource("current");
        // Expiry and error come from the entity even when the node is null, so an entity without
        // weather still reports its error.
        weather.setExpired(myEntity != null && myEntity.isExpired());
        if (myEntity != null && myEntity.getError() != null) {
            weather.setError(myEntity.getError().getId(), myEntity.getError().getMessage());
        }
    }

    public boolean have() {
        return weather.have;
    }

    public MomentWeather getWeather() {
        return weather;
    }

    public boolean isExpired() {
        return weather.isExpired();
    }

    public String getLastResponseProviderId() {
        return myLastResponseProviderId;
    }

    public String getWeatherLink() {
        return weather.link;
    }
}
