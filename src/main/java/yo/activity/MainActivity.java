package yo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import rs.lib.RsDevice;

/**
 * The launcher activity: the main screen with the landscape and the weather HUD.
 */
public class MainActivity extends Activity {
	private ActivityHost myHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RsDevice.init(this); // the activity is made anew on rotation: the screen width (5 swipe hours) follows it
		myHost = new ActivityHost(this);
		myHost.create();
	}

	@Override
	protected void onDestroy() {
		myHost.dispose();
		super.onDestroy();
	}

	/**
	 * Keys go to the stage first (D-pad navigation of the HUD).
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		if (myHost.getApp().getView().stage.dispatchKeyEvent(e)) return true;
		return super.dispatchKeyEvent(e);
	}

	public ActivityHost getHost() {
		return myHost;
	}
}
