/*
 * Computes the sun and moon state for the host's current GMT time and location position,
 * recomputing lazily: invalidate() marks it stale and flags the host's delta, and apply()
 * recomputes only when stale.
 */
package yo.lib.model.location.moment;

import rs.lib.astronomy.EarthPosition;
import rs.lib.astronomy.SunMoonState;
import rs.lib.astronomy.SunMoonStateComputer;

import yo.lib.model.location.LocationInfo;

/**
 * Sun and moon positions at the moment, at the location.
 */
public class MomentAstro {
    public SunMoonState sunMoonState;
    private final MomentModel myHost;
    private final SunMoonStateComputer myComputer = new SunMoonStateComputer();
    private boolean myIsValid;

    public MomentAstro(MomentModel host) {
        myHost = host;
        // Computes at once, so the host's location and moment must already be set when this is
        // constructed.
        update();
    }

    public void invalidate() {
        // Only the first invalidation after a computation flags the delta.
        if (!myIsValid) return;
        myIsValid = false;
        myHost.requestDelta().astro = true;
    }

    public void apply() {
        if (myIsValid) return;
        update();
    }

    private void update() {
        myIsValid = true;
        LocationInfo info = myHost.location.getInfo();
        myComputer.setGmt(myHost.moment.getGmtTime());
        // Without location info the position 0, 0 is used.
        sunMoonState = myComputer.compute(info != null ? info.getEarthPosition() : new EarthPosition(0, 0));
    }
}
