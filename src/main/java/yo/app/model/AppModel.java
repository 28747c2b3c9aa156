package yo.app.model;

import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;

/**
 * The model of the main screen: the shown location and its moment.
 */
public class AppModel {
	private Location myLocation;
	private MomentModel myMomentModel;

	public AppModel(String name) {
		myLocation = new Location(Host.geti().getModel().getLocationManager(), name);
		// The moment model is built on the location, so the location must exist first.
		myMomentModel = new MomentModel(myLocation, name);
	}

	/**
	 * Selects the home location and reloads its weather; runs once the options are loaded.
	 */
	public void start() {
		// Home is selected before the reload, so the reload is for home.
		myLocation.select("#home");
		myLocation.weather.reload(false);
		// Enabled last, once the location is selected.
		myMomentModel.setEnabled(true);
	}

	public void dispose() {
		// Disposed in reverse order of creation, the moment model before its location.
		myMomentModel.dispose();
		myLocation.dispose();
	}

	public Location getLocation() {
		return myLocation;
	}

	public MomentModel getMomentModel() {
		return myMomentModel;
	}
}
