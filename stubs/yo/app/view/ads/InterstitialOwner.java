// Holds one interstitial ad; stands in for the ad network, which never fills an ad by itself.
package yo.app.view.ads;

import android.content.Context;

import rs.lib.event.Event;
import rs.lib.event.Signal;

public class InterstitialOwner {
	public Signal onClosed = new Signal();
	private boolean myIsLoading;
	private boolean myIsLoaded;

	public InterstitialOwner(Context context) {
	}

	public void load() {
		if (!myIsLoaded) myIsLoading = true;
	}

	public boolean isLoading() {
		return myIsLoading;
	}

	public boolean isLoaded() {
		return myIsLoaded;
	}

	/**
	 * Shows the loaded ad; false when none is loaded. The ad is used up, the close is reported at once.
	 */
	public boolean show() {
		if (!myIsLoaded) return false;
		myIsLoaded = false;
		onClosed.dispatch(new Event("closed"));
		return true;
	}

	/**
	 * The network's delivery of an ad; only a test calls it.
	 */
	public void fill() {
		myIsLoading = false;
		myIsLoaded = true;
	}

	public void dispose() {
		myIsLoading = false;
		myIsLoaded = false;
	}
}
