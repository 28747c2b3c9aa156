/*
 * Base for parsed weather nodes. readJson stores the node and reads the update time, provider id
 * and link common to all responses, then calls the subclass's doReadJson, which can already use
 * those getters.
 */
package yo.lib.model.weather;

import org.json.JSONObject;

/**
 * A parsed "weather" node of a server response; the node itself is kept for the database.
 */
public abstract class WeatherModel {
    protected JSONObject myJson;
    private long myUpdateTime;
    private String myProviderId;
    private String myLink;

    public void readJson(JSONObject node) {
        // The raw node is kept so that EntityTypeConverter can write it back to the database as
        // text.
        myJson = node;
        myUpdateTime = node.optLong("updateTime", 0);
        JSONObject provider = node.optJSONObject("provider");
        myProviderId = provider != null ? provider.optString("id", null) : null;
        myLink = node.optString("link", null);
        // Called last, so subclasses see the common fields already set.
        doReadJson(node);
    }

    protected abstract void doReadJson(JSONObject node);

    public JSONObject getJson() {
        return myJson;
    }

    public long getUpdateTime() {
        return myUpdateTime;
    }

    public String getProviderId() {
        return myProviderId;
    }

    public String getLink() {
        return myLink;
    }
}
