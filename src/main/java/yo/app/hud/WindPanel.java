/*
 * Shows "Calm", or "Wind" with the speed formatted by the unit manager, or empty text when neither
 * applies; refreshes come through MomentPanel's listener.
 */
package yo.app.hud;

import rs.lib.locale.RsLocale;
import rs.lib.ui.controls.Control;
import rs.lib.unit.UnitManager;

import yo.lib.model.weather.model.part.Wind;

/**
 * The wind speed of the moment.
 */
public class WindPanel extends MomentPanel {
	public WindPanel(BaseHudView screen) {
		super(screen, "wind");
		view = label;
		update();
	}

	@Override
	protected void update() {
		Wind wind = momentModel.weather.wind;
		String text = "";
		// Calm is tested first, so it wins over a provided speed.
		if (wind.speed.calm) {
			text = RsLocale.get("Calm");
		} else if (wind.speed.isProvided()) {
			text = RsLocale.get("Wind") + " " + UnitManager.geti().formatValue("speed", wind.speed.getValue(), true);
		}
		label.setText(text);
	}

	public Control getContent() {
		return label;
	}
}
