/*
 * Groups the sky conditions of a weather record: current and next cloud cover, precipitation,
 * thunderstorm, a text description and a phase for blending between the two cloud states. clear
 * and setContent reach every part. readJson fills only clouds, description, precipitation and
 * thunderstorm, so cloudsNext and the phase keep their cleared values after it.
 */
package yo.lib.model.weather.model.part;

import org.json.JSONObject;

import yo.lib.model.yodata.YoString;

public class WeatherSky {
    public Clouds clouds = new Clouds();
    public Clouds cloudsNext = new Clouds();
    public Precipitation precipitation = new Precipitation();
    public Thunderstorm thunderstorm = new Thunderstorm();
    public YoString description = new YoString();
    /**
     * Not read from JSON; setContent copies it and clear resets it to 0.
     */
    private float myCloudsTransitionPhase;

    public float getCloudsTransitionPhase() {
        return myCloudsTransitionPhase;
    }

    public void setCloudsTransitionPhase(float phase) {
        myCloudsTransitionPhase = phase;
    }

    public void setContent(WeatherSky s) {
        clouds.setString(s.clouds);
        cloudsNext.setString(s.cloudsNext);
        precipitation.setContent(s.precipitation);
        thunderstorm.setContent(s.thunderstorm);
        description.setString(s.description);
        myCloudsTransitionPhase = s.myCloudsTransitionPhase;
    }

    public void clear() {
        clouds.clear();
        cloudsNext.clear();
        precipitation.clear();
        thunderstorm.clear();
        description.clear();
        myCloudsTransitionPhase = 0;
    }

    public void readJson(JSONObject node) {
        clear();
        if (node == null) return;
        clouds.readJson(node, "clouds");
        description.readJson(node, "description");
        precipitation.readJson(node.optJSONObject("precipitation"));
        // A sky without a precipitation node has none.
        precipitation.error = null;
        // Gets the sky node itself, since Thunderstorm reads a number under the thunderstorm key
        // rather than a nested object.
        thunderstorm.readJson(node);
    }
}
