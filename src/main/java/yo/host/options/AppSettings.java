/*
 * Derives what the user may use from the shared License and from RemoteConfig values read at call
 * time, so the results change without any refresh.
 */
package yo.host.options;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;

import yo.host.Host;
import yo.host.license.License;

/**
 * What the licence allows; onChange fires when the licence changes.
 */
public class AppSettings {
    public final Signal onChange = new Signal();
    private final License myLicense;

    public AppSettings(License license) {
        myLicense = license;
        // Forwards each licence change, so listeners need only this object to learn that its
        // answers may differ.
        license.onChange.add(new EventListener() {
            @Override
            public void onEvent(Event event) {
                onChange.dispatch(new Event("change"));
            }
        });
    }

    public boolean isUnlimited() {
        return myLicense.getInfo().isPaid();
    }

    public boolean isLandscapesUnlocked() {
        return myLicense.getInfo().isSubscriptionActive();
    }

    public boolean isDayCountLimited() {
        return !isUnlimited();
    }

    /** Days of forecast shown when limited, -1 when not. */
    public int getDayCountLimit() {
        // A paid licence returns -1 here. Otherwise the remote value is cast to int; for example,
        // a remote value of 3 means three days.
        if (!isDayCountLimited()) return -1;
        return (int) Host.geti().getRemoteConfig().getLong("free_forecast_day_count");
    }

    public boolean isExitConfirmationAvailable() {
        return Host.geti().getRemoteConfig().getBoolean("exit_confirmation_available");
    }
}
