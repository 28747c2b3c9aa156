// Holds one rewarded video ad; stands in for the ad network, which never fills or completes a video by itself.
package yo.app.view.ads;

import android.content.Context;

import rs.lib.event.Event;
import rs.lib.event.Signal;

public class RewardedVideoOwner {
	/**
	 * Dispatches a RewardedVideoWithFallbackController.FinishEvent when the shown video ends.
	 */
	public Signal onFinish = new Signal();
	public Signal onLoad = new Signal();
	private boolean myIsLoading;
	private boolean myIsLoaded;
	private boolean myIsShowing;

	public RewardedVideoOwner(Context context) {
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

	public boolean isShowing() {
		return myIsShowing;
	}

	public boolean show() {
		if (!myIsLoaded) return false;
		myIsLoaded = false;
		myIsShowing = true;
		return true;
	}

	/**
	 * The network's delivery of a video; only a test calls it.
	 */
	public void fill() {
		myIsLoading = false;
		myIsLoaded = true;
		onLoad.dispatch(new Event("load"));
	}

	/**
	 * The end of the shown video, rewarded or not; only a test calls it.
	 */
	public void completeVideo(boolean rewarded) {
		if (!myIsShowing) return;
		myIsShowing = false;
		onFinish.dispatch(new RewardedVideoWithFallbackController.FinishEvent(rewarded));
	}

	public void dispose() {
		myIsLoading = false;
		myIsLoaded = false;
		myIsShowing = false;
	}
}
