package yo.lib.model.location;

import yo.lib.model.location.weather.LocationWeatherDelta;

public class LocationDelta {
    /**
     * all is set on every switch, and listeners treat everything as changed.
     */
    public boolean all;
    /** The location switched to another id. */
    public boolean switched;
    /** The home location id changed. */
    public boolean home;
    /**
     * When info is set, infoDelta carries the details.
     */
    public boolean info;
    public LocationInfoDelta infoDelta;
    /** Null when the weather did not change. */
    public LocationWeatherDelta weather;

    public String toString() {
        return "all=" + all + ", switched=" + switched + ", home=" + home + ", info=" + info + ", weather=" + weather;
    }
}
