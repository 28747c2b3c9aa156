/*
 * One forecast interval with its weather, linked to the following interval through next.
 * ForecastWeatherModel builds this chain while parsing; start, end and weather are fixed at
 * construction, and next is set afterwards.
 */
package yo.lib.model.location.weather;

import yo.lib.model.weather.model.MomentWeather;

/**
 * One forecast interval [start, end) in GMT ms.
 */
public class WeatherPoint {
    private final long myStart;
    private final long myEnd;
    private final MomentWeather myWeather;
    /**
     * The only mutable field; null for the last interval.
     */
    private WeatherPoint myNext;

    public WeatherPoint(long start, long end, MomentWeather weather) {
        myStart = start;
        myEnd = end;
        myWeather = weather;
    }

    public long getStart() {
        return myStart;
    }

    public long getEnd() {
        return myEnd;
    }

    public MomentWeather getWeather() {
        return myWeather;
    }

    public WeatherPoint getNext() {
        return myNext;
    }

    public void setNext(WeatherPoint next) {
        myNext = next;
    }

    public String toString() {
        return "start=" + myStart + ", end=" + myEnd + ", " + myWeather;
    }
}
