/*
 * Process-wide holder of the weather cache and of the user's provider choices for current weather
 * and forecast. The instance is created by init or lazily by geti, and each init replaces it,
 * cache included. The constructor gives the cache a source of used location ids taken from
 * LocationInfoCollection. readJson loads both provider choices from a settings node.
 */
package yo.lib.model.weather;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.weather.cache.WeatherCache;

/**
 * Weather settings (the providers the user chose; null means the server's choice) and the weather cache.
 */
public class WeatherManager {
    /**
     * Display names for known provider ids; getProviderName falls back to the id itself.
     */
    private static final Map<String, String> PROVIDER_NAMES = new HashMap<>();
    static {
        PROVIDER_NAMES.put("metar", "METAR");
        PROVIDER_NAMES.put("yrno", "yr.no");
        PROVIDER_NAMES.put("foreca", "Foreca");
        PROVIDER_NAMES.put("owm", "OpenWeatherMap");
        PROVIDER_NAMES.put("nws", "National Weather Service");
    }
    private static WeatherManager ourInstance;

    public final WeatherCache cache = new WeatherCache();
    private String myCurrentProviderId;
    private String myForecastProviderId;

    /** A fresh instance (each app start). */
    public static synchronized void init() {
        // Replaces any earlier instance; references still held to the old one keep its cache and
        // settings.
        ourInstance = new WeatherManager();
    }

    public static synchronized WeatherManager geti() {
        if (ourInstance == null) init();
        return ourInstance;
    }

    private WeatherManager() {
        cache.usedLocationIdsProvider = new WeatherCache.UsedLocationIdsProvider() {
            @Override
            public Set<String> provideUsedLocationIds() {
                // Queries the collection on every call rather than once at construction.
                return LocationInfoCollection.geti().cloneCollectedIds();
            }
        };
    }

    public static String getProviderName(String providerId) {
        // A null id gives an empty string, and an unknown id such as "abc" is returned unchanged.
        if (providerId == null) return "";
        String name = PROVIDER_NAMES.get(providerId);
        return name != null ? name : providerId;
    }

    public String getCurrentProviderId() {
        return myCurrentProviderId;
    }

    public void setCurrentProviderId(String providerId) {
        myCurrentProviderId = providerId;
    }

    public String getForecastProviderId() {
        return myForecastProviderId;
    }

    public void setForecastProviderId(String providerId) {
        myForecastProviderId = providerId;
    }

    public void readJson(JSONObject node) {
        // A null node or a missing key resets the choice to null, meaning the server's choice.
        myCurrentProviderId = node == null ? null : node.optString("currentProviderId", null);
        myForecastProviderId = node == null ? null : node.optString("forecastProviderId", null);
    }
}
