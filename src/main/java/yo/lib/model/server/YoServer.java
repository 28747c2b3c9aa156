/*
 * Builds request URLs for the location and weather server from one base URL kept in a lazily
 * created singleton. setServerUrl strips one trailing slash, so the format methods can append
 * paths that start with a slash and then add query parameters. The base URL must be set before any
 * format call.
 */
package yo.lib.model.server;

import android.net.Uri;

import rs.lib.util.CacheBuster;

import yo.lib.model.weather.WeatherRequest;

/**
 * The location and weather server, reached only through its URL setting.
 */
public class YoServer {
    private static YoServer ourInstance;

    /** Protocol version of the server; below 2 the world request must ask for full detail. */
    public int version = 2;
    private String myServerUrl;

    public static synchronized YoServer geti() {
        if (ourInstance == null) ourInstance = new YoServer();
        return ourInstance;
    }

    public String getServerUrl() {
        return myServerUrl;
    }

    public void setServerUrl(String url) {
        myServerUrl = url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Returned as a builder so that callers can append further parameters.
     */
    public StringBuilder formatBaseUrlForWorldRequest() {
        return new StringBuilder(myServerUrl + "/world?output=json");
    }

    public String formatWeatherUrl(WeatherRequest request) {
        StringBuilder builder = new StringBuilder(myServerUrl + "/weather?output=json");
        builder.append("&request=").append(request.getRequestId());
        builder.append("&location=").append(Uri.encode(request.getLocationId()));
        // Provider and station are added only when set; otherwise the choice is left to the
        // server.
        if (request.getProviderId() != null) builder.append("&provider=").append(Uri.encode(request.getProviderId()));
        if (request.getStationId() != null) builder.append("&station=").append(Uri.encode(request.getStationId()));
        // The CacheBuster token is appended only for forced updates.
        if (request.isForceUpdate()) builder.append("&no_cache=").append(CacheBuster.getToken());
        return builder.toString();
    }
}
