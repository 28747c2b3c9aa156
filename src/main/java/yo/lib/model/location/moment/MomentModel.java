/*
 * Joins a location and a moment with the day, weather controller and astronomy derived from them.
 * While enabled it listens to both, marks what changed in a MomentModelDelta and invalidates the
 * affected parts; apply() brings each part up to date and dispatches the gathered delta. Deltas
 * gather across calls and are handed out only once the location has info.
 */
package yo.lib.model.location.moment;

import rs.lib.event.ObjectEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.time.Moment;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.weather.model.MomentWeather;

/**
 * A moment at a location, with what is computed for it: the day, the weather and the sun and moon.
 * Changes gather in a MomentModelDelta; apply() recomputes and dispatches onChange with it.
 */
public class MomentModel {
    public Signal onChange = new Signal();
    public Location location;
    public Moment moment = new Moment();
    public MomentWeather weather = new MomentWeather();
    public MomentDay day;
    public MomentWeatherController weatherController;
    public MomentAstro astro;
    private final String myName;
    private MomentModelDelta myDelta;
    private boolean myIsEnabled;

    /**
     * Any location change ends in apply(), but only a full, switched or info change marks the
     * location, syncs the time zone and invalidates astro.
     */
    private EventListener onLocationChange = new EventListener() {
        public void onEvent(Event e) {
            LocationDelta delta = (LocationDelta) ((ObjectEvent) e).data;
            if (delta.all || delta.switched || delta.info) {
                requestDelta().location = true;
                syncTimeZone();
                astro.invalidate();
            }
            apply();
        }
    };

    private EventListener onMomentChange = new EventListener() {
        public void onEvent(Event e) {
            requestDelta().moment = true;
            astro.invalidate();
            // The day follows the moment; it tells its listeners only when the date changes.
            day.invalidate();
            apply();
        }
    };

    public MomentModel(Location location, String name) {
        this.location = location;
        myName = name;
        // Runs before the parts are created, so they start with the moment in the location's time
        // zone.
        syncTimeZone();
        day = new MomentDay(this);
        weatherController = new MomentWeatherController(this, weather);
        // Created last: the MomentAstro constructor reads location and moment at once.
        astro = new MomentAstro(this);
    }

    /**
     * Disabling only detaches listeners; the delta and the computed parts stay as they are.
     */
    public void setEnabled(boolean value) {
        if (myIsEnabled == value) return;
        myIsEnabled = value;
        day.setEnabled(value);
        weatherController.setEnabled(value);
        if (value) {
            location.onChange.add(onLocationChange);
            moment.onChange.add(onMomentChange);
            syncTimeZone();
            // Everything is marked stale because changes made while disabled were not heard.
            invalidateAll();
            apply();
        } else {
            location.onChange.remove(onLocationChange);
            moment.onChange.remove(onMomentChange);
        }
    }

    public void dispose() {
        setEnabled(false);
        day.dispose();
        weatherController.dispose();
    }

    private void syncTimeZone() {
        LocationInfo info = location.getInfo();
        // Nothing happens without info or when the zone is already the same.
        if (info == null || moment.getTimeZone() == info.getTimeZone()) return;
        moment.setTimeZone(info.getTimeZone());
        moment.apply();
    }

    /**
     * Created on the first request and reused until apply() hands it out, so flags from several
     * events add up.
     */
    public MomentModelDelta requestDelta() {
        if (myDelta == null) myDelta = new MomentModelDelta();
        return myDelta;
    }

    public void invalidateAll() {
        requestDelta().all = true;
        day.invalidate();
        weatherController.invalidate();
        astro.invalidate();
    }

    /**
     * Parts are applied first, so listeners of onChange see updated values.
     */
    public void apply() {
        day.apply();
        weatherController.apply();
        astro.apply();
        MomentModelDelta delta = myDelta;
        // A location without info (its download runs or failed) has nothing to show; the delta waits for the info.
        if (delta == null || location.getInfo() == null) return;
        // Cleared before the dispatch, so changes requested by listeners go into a new delta.
        myDelta = null;
        onChange.dispatch(new ObjectEvent("change", delta));
    }

    public MomentWeather getWeather() {
        return weather;
    }

    public String toString() {
        return "MomentModel " + myName + ", " + location;
    }
}
