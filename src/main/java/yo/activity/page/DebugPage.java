package yo.activity.page;

import android.app.Activity;
import android.content.Intent;

import yo.host.ui.options.DebugSettingsActivity;

/**
 * Opens the debug settings screen.
 */
public class DebugPage extends Page {
	public DebugPage(PageController controller) {
		super(controller);
	}

	@Override
	protected void doOpen() {
		Activity activity = controller.getHost().getActivity();
		// Started without a request code, so no result comes back to the main activity.
		activity.startActivity(new Intent(activity, DebugSettingsActivity.class));
		// The screen is an activity of its own, so the page is done once it is started.
		controller.back();
	}
}
