/*
 * Mutable weather snapshot used both for current weather and for forecast intervals. readJson
 * clears it and then fills the measured parts from a node, setting have. setContent copies another
 * snapshot into this object field by field, so holders keep the same instance and its onChange
 * listeners. Only apply dispatches a "change" event. Source, expiry and error are set by the
 * owners after parsing.
 */
package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.event.Event;
import rs.lib.event.Signal;
import rs.lib.RsError;

import yo.lib.model.weather.model.part.Visibility;
import yo.lib.model.weather.model.part.WeatherSky;
import yo.lib.model.weather.model.part.Wind;
import yo.lib.model.yodata.YoDate;
import yo.lib.model.yodata.YoNumber;

/**
 * The weather at one moment: an observation or one forecast interval.
 */
public class MomentWeather {
    /** Current weather is shown this many hours around now before the forecast takes over. */
    public static final float CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS = 2f;
    public static final float DEFAULT_CLOUD_TRANSITION_TIME_HOURS = 1f;

    /**
     * Listeners are notified only through apply.
     */
    public Signal onChange = new Signal();
    /**
     * True after reading a non-null node, and false after clear.
     */
    public boolean have;
    /** Celsius. */
    public YoNumber temperature = new YoNumber();
    /** hPa. */
    public YoNumber pressure = new YoNumber();
    /** Percent. */
    public YoNumber humidity = new YoNumber();
    public Visibility visibility = new Visibility();
    public Wind wind = new Wind();
    public WeatherSky sky = new WeatherSky();
    public YoDate updateTime = new YoDate();
    public String providerId;
    public String link;
    private String mySource;
    private boolean myIsExpired;
    private boolean myIsLimited;
    private RsError myError;

    public void apply() {
        onChange.dispatch(new Event("change"));
    }

    /**
     * Leaves myIsLimited untouched, so the limited flag survives clear and readJson.
     */
    public void clear() {
        have = false;
        temperature.clear();
        pressure.clear();
        humidity.clear();
        visibility.clear();
        wind.clear();
        sky.clear();
        updateTime.value = 0;
        providerId = null;
        link = null;
        mySource = null;
        myIsExpired = false;
        myError = null;
    }

    public void setContent(MomentWeather w) {
        // Uses the parts' own setters instead of reassigning fields, so this object keeps its own
        // part instances.
        have = w.have;
        temperature.setNumber(w.temperature);
        pressure.setNumber(w.pressure);
        humidity.setNumber(w.humidity);
        visibility.set(w.visibility);
        wind.setContent(w.wind);
        sky.setContent(w.sky);
        updateTime.value = w.updateTime.value;
        providerId = w.providerId;
        link = w.link;
        // myIsLimited is not copied.
        mySource = w.mySource;
        myIsExpired = w.myIsExpired;
        myError = w.myError;
    }

    public void readJson(JSONObject node) {
        // Clearing first means a null node yields have false and no values.
        clear();
        if (node == null) return;
        have = true;
        temperature.readJson(node, "temperature");
        pressure.readJson(node, "pressure");
        humidity.readJson(node, "humidity");
        visibility.readJson(node, "visibility");
        wind.readJson(node.optJSONObject("wind"));
        sky.readJson(node.optJSONObject("sky"));
        // Read from the node's own updateTime, 0 if missing; both weather models then overwrite it
        // with the response's update time.
        updateTime.value = node.optLong("updateTime", 0);
    }

    public boolean isExpired() {
        return myIsExpired;
    }

    public void setExpired(boolean value) {
        myIsExpired = value;
    }

    public boolean isLimited() {
        return myIsLimited;
    }

    public void setLimited(boolean value) {
        myIsLimited = value;
    }

    /** "current" or "forecast". */
    public String getSource() {
        return mySource;
    }

    public void setSource(String source) {
        mySource = source;
    }

    public RsError getError() {
        return myError;
    }

    public void setError(String id, String message) {
        // A null id clears the error, whatever the message.
        myError = id == null ? null : new RsError(id, message);
    }

    public String toString() {
        return "have=" + have + ", t=" + temperature + ", clouds=" + sky.clouds + ", source=" + mySource;
    }
}
