package yo.app.hud;

import rs.lib.locale.RsLocale;
import rs.lib.unit.UnitManager;

import yo.lib.model.weather.model.MomentWeather;

/**
 * Humidity and pressure of the moment, centred below the top bars.
 */
public class DetailsPanel extends MomentPanel {
	public DetailsPanel(BaseHudView screen) {
		super(screen, "details");
		view = label;
		update();
	}

	@Override
	protected void update() {
		MomentWeather weather = momentModel.weather;
		String text = "";
		// Humidity is rounded to a whole percent; 63.6 shows as 64%.
		if (weather.humidity.isProvided()) text = RsLocale.get("Humidity") + " " + Math.round(weather.humidity.getValue()) + "%";
		if (weather.pressure.isProvided()) {
			if (text.length() != 0) text += "  ";
			text += RsLocale.get("Pressure") + " " + UnitManager.geti().formatValue("pressure", weather.pressure.getValue(), true);
		}
		label.setText(text);
		// Hidden while neither value is provided.
		label.setVisible(text.length() != 0);
	}

	/**
	 * Centres the view at x, its top at y.
	 */
	public void setPosition(int x, int y) {
		// Validated first, so the width is current; x 540 with width 200 gives 440.
		label.validate();
		label.setX((int) (x - label.getWidth() / 2));
		label.setY(y);
	}
}
