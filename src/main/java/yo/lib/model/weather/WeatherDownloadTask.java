package yo.lib.model.weather;

import rs.lib.RsError;

import yo.lib.model.server.YoServer;
import rs.lib.json.JsonDownloadTask;

/**
 * Downloads one weather response as JSON from the server.
 */
public class WeatherDownloadTask extends JsonDownloadTask {
    private final WeatherRequest myRequest;

    public WeatherDownloadTask(WeatherRequest request) {
        // The URL is fixed at construction, from the server URL at that time.
        super(YoServer.geti().formatWeatherUrl(request));
        myRequest = request;
        setName("WeatherDownloadTask");
    }

    public WeatherRequest getRequest() {
        return myRequest;
    }

    /**
     * The server's error node {"error": {"id", "message"}}, or a download error; null on success.
     */
    @Override
    public RsError getError() {
        RsError error = super.getError();
        // A download error takes precedence over the server's error node.
        if (error != null) return error;
        org.json.JSONObject json = getJson();
        org.json.JSONObject node = json != null ? json.optJSONObject("error") : null;
        // A missing id becomes "error"; a missing message stays null.
        return node == null ? null : new RsError(node.optString("id", "error"), node.optString("message", null));
    }

    public String debugGetData() {
        return String.valueOf(getJson());
    }

    public String toString() {
        return "WeatherDownloadTask " + myRequest;
    }
}
