/*
 * Manages ads for an activity-hosted app. It creates the interstitial and rewarded-video owners
 * lazily on first request. On start, it posts work to the main thread that creates and starts an
 * InterstitialController, unless the controller was disposed first, landscape locking is disabled
 * in debug settings, or there is no view. Show and hide requests are forwarded to the
 * ActivityHost. dispose releases the controller and both owners.
 */
package yo.activity;

import rs.lib.RsSystem;

import yo.app.AppController;
import yo.app.AppEvent;
import yo.app.view.ads.InterstitialController;
import yo.app.view.ads.InterstitialOwner;
import yo.app.view.ads.RewardedVideoOwner;
import yo.host.debugsettings.DebugSettings;

public class ActivityAdController extends AppController {
	private InterstitialOwner interstitialOwner;
	private RewardedVideoOwner rewardedVideoOwner;
	private InterstitialController interstitialController;

	public ActivityAdController(ActivityHost host) {
		super(host.getActivity(), "app");
		this.host = host;
	
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// With host cleared, the event-forwarding methods below must not be called after dispose.
		host = null;
		if (interstitialController != null) {
			interstitialController.dispose();
			interstitialController = null;
		}
		
        if (interstitialOwner != null) {
        	interstitialOwner.dispose();
        	interstitialOwner = null;
        }
        
        if (rewardedVideoOwner != null) {
        	rewardedVideoOwner.dispose();
        	rewardedVideoOwner = null;
        }
	}
	
	@Override
	protected void onStart() {
		// The work runs later on the main thread, so disposal can happen in between; the runnable
		// checks for it.
		RsSystem.geti().mainThread.post(new Runnable() {
			public void run () {
				if (isDisposed()) return; // already disposed, no interstitial controller is created
				if (!DebugSettings.isLandscapesLockingDisabled() && getView() != null) {
					// getInterstitialOwner creates the owner here if it does not exist yet.
					interstitialController = new InterstitialController(ActivityAdController.this, getInterstitialOwner());
					interstitialController.start();
				}
			}
		});
	}
	
	public InterstitialController getInterstitialController() {
		return interstitialController;
	}
	
	@Override
	public void showEvent(AppEvent e) {
		((ActivityHost)host).showEvent(e);
	}

	@Override
	public void hideEvent(AppEvent e) {
		((ActivityHost)host).hideEvent(e);
	}
	
	@Override
	public void hideAllEvents() {
		((ActivityHost)host).hideEvents(0);
	}
	
	public InterstitialOwner getInterstitialOwner() {
		// The same instance is returned until dispose clears it; a later call creates a fresh one.
		if (interstitialOwner == null) interstitialOwner = new InterstitialOwner(activity);
		return interstitialOwner;
	}
	
	public RewardedVideoOwner getRewardedVideoOwner() {
		if (rewardedVideoOwner == null) rewardedVideoOwner = new RewardedVideoOwner(activity);
		return rewardedVideoOwner;
	}
}
