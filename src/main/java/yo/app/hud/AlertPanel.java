package yo.app.hud;

import rs.lib.locale.RsLocale;

/**
 * Warns of a thunderstorm; the view is visible only then.
 */
public class AlertPanel extends MomentPanel {
	public AlertPanel(BaseHudView screen) {
		super(screen, "alert");
		// The label itself is the view, so hiding the label hides the panel.
		view = label;
		label.setText(RsLocale.get("Thunderstorm"));
		update();
	}

	@Override
	protected void update() {
		label.setVisible(momentModel.weather.sky.thunderstorm.have());
	}
}
