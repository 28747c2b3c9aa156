package yo.app.view.ads;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.ObjectEvent;

import yo.app.AppController;
import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;

/**
 * Shows an interstitial when the user switches the location, if ads are on and one is loaded,
 * and keeps the next one loading.
 */
public class InterstitialController {
	private Location myLocation;
	private InterstitialOwner myOwner;

	/**
	 * Fires on every location change, but only a switch to another location, with ads enabled,
	 * shows an ad.
	 */
	private EventListener onLocationChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			LocationDelta delta = (LocationDelta) ((ObjectEvent) e).data;
			if (!delta.switched || !Host.geti().getModel().getAdsModel().isEnabled()) return;
			myOwner.show();
			// After a show, the next one starts loading so it is ready for the following switch.
			load();
		}
	};

	public InterstitialController(AppController app, InterstitialOwner owner) {
		myLocation = app.getModel().getLocation();
		myOwner = owner;
	}

	public void start() {
		myLocation.onChange.add(onLocationChange);
		// Preloads so the first switch already finds one loaded.
		load();
	}

	private void load() {
		// Skipped while a load runs or one is ready, so loads never overlap or repeat.
		if (!myOwner.isLoading() && !myOwner.isLoaded()) myOwner.load();
	}

	public void dispose() {
		myLocation.onChange.remove(onLocationChange);
	}
}
