package yo.app.hud;

/**
 * The compass of the landscape; this build has none, so the view stays null.
 */
public class CompassPanel extends HudPanel {
	/**
	 * Sets no view, so getView() returns null and the screens skip placing it.
	 */
	public CompassPanel(BaseHudView screen) {
	}
}
