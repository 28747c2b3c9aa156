/*
 * Shows the location's name in an 18-size label and rewrites it on each change event of the
 * location; dispose detaches that listener.
 */
package yo.app.hud;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.app.AppController;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;

/**
 * The header: the name of the location.
 */
public class HeaderPanel extends HudPanel {
	private Location myLocation;
	private HudLabel myLabel;

	private EventListener onLocationChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			update();
		}
	};

	public HeaderPanel(AppController app) {
		myLocation = app.getModel().getLocation();
		myLabel = new HudLabel("header", 18);
		view = myLabel;
		myLocation.onChange.add(onLocationChange);
		update();
	}

	private void update() {
		LocationInfo info = myLocation.getInfo();
		// A location without info gets an empty header instead of a call on null.
		myLabel.setText(info == null ? "" : info.getName());
	}

	@Override
	public void dispose() {
		myLocation.onChange.remove(onLocationChange);
		super.dispose();
	}
}
