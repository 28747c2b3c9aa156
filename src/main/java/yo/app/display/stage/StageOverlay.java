package yo.app.display.stage;

import rs.lib.display.Container;

/**
 * The layer over the landscape stage, kept at the stage's bounds.
 */
public class StageOverlay extends Container {
	/**
	 * Moves and resizes in one call; the phone screen passes the landscape stage's size.
	 */
	public void setBounds(float x, float y, float width, float height) {
		setX(x);
		setY(y);
		setSize(width, height);
	}
}
