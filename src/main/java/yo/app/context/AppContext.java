package yo.app.context;

import android.content.Context;
import android.content.ContextWrapper;

import yo.app.model.AppModel;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * The Android context of the app with its model.
 */
public class AppContext extends ContextWrapper {
	private AppModel myModel;

	/**
	 * Both getters ask the model on every call rather than caching its parts.
	 */
	public AppContext(Context base, AppModel model) {
		super(base);
		myModel = model;
	}

	public MomentModel getMomentModel() {
		return myModel.getMomentModel();
	}

	/**
	 * The location the stage shows.
	 */
	public Location getStageContext() {
		return myModel.getLocation();
	}
}
