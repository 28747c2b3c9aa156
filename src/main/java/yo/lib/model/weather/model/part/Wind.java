/*
 * Holds wind speed, gusts and direction, with the calm and variable flags carried by the Speed and
 * Direction subclasses. setContent, clear and readJson set those flags themselves, because the
 * YoNumber methods they call touch only value and error.
 */
package yo.lib.model.weather.model.part;

import org.json.JSONObject;

import yo.lib.model.yodata.YoNumber;

public class Wind {
    public Speed speed = new Speed();
    public YoNumber gustsSpeed = new YoNumber();
    public Direction direction = new Direction();

    public void setContent(Wind w) {
        speed.setNumber(w.speed);
        speed.calm = w.speed.calm;
        gustsSpeed.setNumber(w.gustsSpeed);
        direction.setNumber(w.direction);
        direction.variable = w.direction.variable;
    }

    public void clear() {
        speed.clear();
        speed.calm = false;
        gustsSpeed.clear();
        direction.clear();
        direction.variable = false;
    }

    public void readJson(JSONObject node) {
        clear();
        if (node == null) return;
        speed.readJson(node, "speed");
        // optBoolean yields false when the key is missing or not a boolean.
        speed.calm = node.optBoolean("calm");
        gustsSpeed.readJson(node, "gusts");
        direction.readJson(node, "direction");
        direction.variable = node.optBoolean("variable");
    }

    /** Speed in m/s. */
    public static class Speed extends YoNumber {
        public boolean calm;
    }

    /** Direction in degrees the wind blows from. */
    public static class Direction extends YoNumber {
        public boolean variable;

        @Override
        public void interpolate(YoNumber end, float k) {
            if (Float.isNaN(value) || Float.isNaN(end.value)) return;
            // The shorter way round the circle, e.g. 350 to 10 passes 0.
            float d = ((end.value - value) % 360 + 540) % 360 - 180;
            // Brings the result back into [0, 360): with k = 0.5, 350 + 10 = 360 becomes 0.
            value = ((value + k * d) % 360 + 360) % 360;
        }
    }
}
