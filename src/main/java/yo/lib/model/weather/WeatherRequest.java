/*
 * Describes one weather request. The location id, normalized once, and the request id are fixed;
 * provider, station, manual and force are settable. The getters feed URL building and the cache
 * keys, and resolveServerProviderId picks the provider for cache lookups from the user's choice or
 * the location's server info.
 */
package yo.lib.model.weather;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.location.ServerLocationInfo;

/**
 * A weather request: "current" or "forecast" for a location id, optionally for a chosen provider and station.
 */
public class WeatherRequest {
    /**
     * Sent as the request parameter of the weather URL and used as the request_id key of the
     * database.
     */
    public static final String CURRENT = "current";
    public static final String FORECAST = "forecast";

    private final String myLocationId;
    private final String myRequestId;
    private String myProviderId;
    private String myStationId;
    private boolean myIsManual;
    /**
     * Makes WeatherLoadTask skip the database and download, and makes the URL carry a no_cache
     * token.
     */
    private boolean myIsForceUpdate;

    public WeatherRequest(String locationId, String requestId) {
        myLocationId = LocationUtil.normalizeId(locationId);
        myRequestId = requestId;
    }

    public String getLocationId() {
        return myLocationId;
    }

    public String getRequestId() {
        return myRequestId;
    }

    /** The provider the user chose, null for the server's choice. */
    public String getProviderId() {
        return myProviderId;
    }

    public void setProviderId(String providerId) {
        myProviderId = providerId;
    }

    public String getStationId() {
        return myStationId;
    }

    public void setStationId(String stationId) {
        myStationId = stationId;
    }

    public boolean isManual() {
        return myIsManual;
    }

    public void setManual(boolean manual) {
        myIsManual = manual;
    }

    public boolean isForceUpdate() {
        return myIsForceUpdate;
    }

    public void setForceUpdate(boolean value) {
        myIsForceUpdate = value;
    }

    /**
     * The chosen provider, or else the one the server last used for this location, or null.
     */
    public String resolveServerProviderId() {
        // The user's choice takes priority.
        if (myProviderId != null) return myProviderId;
        LocationInfo info = LocationInfoCollection.geti().get(myLocationId);
        // An unknown location gives null, which the database stores as the empty provider id.
        if (info == null) return null;
        ServerLocationInfo serverInfo = info.getServerInfo();
        // Any request id other than "current" reads the forecast provider id.
        return CURRENT.equals(myRequestId) ? serverInfo.getCurrentProviderId() : serverInfo.getForecastProviderId();
    }

    public String toString() {
        return "locationId=" + myLocationId + ", requestId=" + myRequestId + ", providerId=" + myProviderId
                + ", stationId=" + myStationId + ", manual=" + myIsManual + ", force=" + myIsForceUpdate;
    }
}
