package yo.app.view.ads;

import android.app.Activity;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;

/**
 * Shows the rewarded video, or the interstitial when no video is loaded but an interstitial is.
 * With neither loaded it starts loading the video and shows it once it is there.
 */
public class RewardedVideoWithFallbackController {
	public static class FinishEvent extends Event {
		public boolean success;

		public FinishEvent(boolean success) {
			super("finish");
			this.success = success;
		}
	}

	public Signal onFinish = new Signal();
	private RewardedVideoOwner myVideoOwner;
	private InterstitialOwner myInterstitialOwner;
	private boolean myIsPending;
	private boolean myIsPaused;
	private FinishEvent myDeferredFinish;

	/**
	 * A finished video clears the pending show before the result is passed on.
	 */
	private EventListener onVideoFinish = new EventListener() {
		@Override
		public void onEvent(Event e) {
			myIsPending = false;
			finish((FinishEvent) e);
		}
	};

	/**
	 * Every video load checks for a pending show.
	 */
	private EventListener onVideoLoad = new EventListener() {
		@Override
		public void onEvent(Event e) {
			showPendingVideo();
		}
	};

	public RewardedVideoWithFallbackController(Activity activity, RewardedVideoOwner videoOwner, InterstitialOwner interstitialOwner) {
		myVideoOwner = videoOwner;
		myInterstitialOwner = interstitialOwner;
		myVideoOwner.onFinish.add(onVideoFinish);
		myVideoOwner.onLoad.add(onVideoLoad);
	}

	public void show() {
		// A second show() while the video plays does nothing.
		if (myVideoOwner.isShowing()) return;
		if (myVideoOwner.show()) return;
		// The interstitial fallback counts as success as soon as it is shown.
		if (myInterstitialOwner.show()) {
			finish(new FinishEvent(true));
			return;
		}
		// Neither is ready: the request is remembered and a video load starts unless one is
		// running.
		myIsPending = true;
		if (!myVideoOwner.isLoading()) myVideoOwner.load();
	}

	/**
	 * A video that arrives while the show is pending is shown once the activity runs.
	 */
	private void showPendingVideo() {
		// Pending is cleared only when the video actually starts; otherwise the next load or
		// resume tries again.
		if (myIsPending && !myIsPaused && myVideoOwner.show()) myIsPending = false;
	}

	private void finish(FinishEvent e) {
		// The result reaches the screen only while the activity runs.
		if (myIsPaused) {
			// Only the last result is kept; an earlier deferred one is overwritten.
			myDeferredFinish = e;
			return;
		}
		onFinish.dispatch(e);
	}

	public void onActivityPause() {
		myIsPaused = true;
	}

	public void onActivityResume() {
		myIsPaused = false;
		if (myDeferredFinish != null) {
			// Cleared before dispatch, so the result is sent once even if a listener pauses or
			// shows again.
			FinishEvent e = myDeferredFinish;
			myDeferredFinish = null;
			onFinish.dispatch(e);
		}
		// After the result, a video that loaded while paused is shown now.
		showPendingVideo();
	}

	public void dispose() {
		myVideoOwner.onFinish.remove(onVideoFinish);
		myVideoOwner.onLoad.remove(onVideoLoad);
		myIsPending = false;
		myDeferredFinish = null;
	}
}
