/*
 * Holds the landscape and provider choices for the detected location. The setters only store
 * values; listeners hear of changes when apply() dispatches a single "change" event, so several
 * settings can be changed before one notification.
 */
package yo.lib.model.location.geo;

import rs.lib.event.Event;
import rs.lib.event.Signal;

/**
 * Settings that go with the detected (geo) location.
 */
public class GeoLocationInfo {
    public Signal onChange = new Signal();
    private String myLandscape;
    private String myCurrentProviderId;
    private String myForecastProviderId;

    public String getLandscape() {
        return myLandscape;
    }

    public void setLandscape(String landscape) {
        myLandscape = landscape;
    }

    public String getCurrentProviderId() {
        return myCurrentProviderId;
    }

    public void setCurrentProviderId(String providerId) {
        myCurrentProviderId = providerId;
    }

    public String getForecastProviderId() {
        return myForecastProviderId;
    }

    public void setForecastProviderId(String providerId) {
        myForecastProviderId = providerId;
    }

    public void apply() {
        onChange.dispatch(new Event("change"));
    }
}
