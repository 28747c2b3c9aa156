/*
 * Three boolean flags, all, current and forecast, carried together and printed by toString.
 */
package yo.lib.model.location.weather;

public class LocationWeatherDelta {
    public boolean all;
    public boolean current;
    public boolean forecast;

    public String toString() {
        return "all=" + all + ", current=" + current + ", forecast=" + forecast;
    }
}
