package yo.app.hud;

import yo.app.AppEvent;

/**
 * A message line under the side panels, e.g. an app event; no view while there is no message.
 */
public class MessagePanel extends HudPanel {
	private BaseHudView myScreen;

	public MessagePanel(BaseHudView screen) {
		myScreen = screen;
	}

	public void show(AppEvent e) {
		// The label is made on the first message and reused until hide().
		if (view == null) view = new HudLabel("message", 14);
		((HudLabel) view).setText(e.text);
		myScreen.invalidate();
	}

	public void hide() {
		if (view == null) return;
		// Taken off its parent before disposal, so the next show() makes a fresh label that the
		// screen adds again.
		if (view.parent != null) view.parent.removeChild(view);
		view.dispose();
		view = null;
		myScreen.invalidate();
	}

	/**
	 * Places the view at the left edge, its top at y.
	 */
	public void layout(float y) {
		if (view == null) return;
		// Validated first so the height is current for the stacking below.
		view.validate();
		view.setX(0);
		view.setY(y);
	}
}
