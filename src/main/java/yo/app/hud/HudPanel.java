package yo.app.hud;

import rs.lib.ui.controls.Control;

/**
 * A part of the HUD with its view, which the screens place.
 */
public class HudPanel {
	/**
	 * Null while the panel has nothing to show.
	 */
	public Control view;

	public Control getView() {
		return view;
	}

	public void dispose() {
		// Only the view is disposed; a null view is skipped.
		if (view != null) view.dispose();
	}
}
