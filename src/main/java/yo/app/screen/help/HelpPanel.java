/*
 * Holds the swipe hint label and listens to its own motion events. A touch-up on a closeable panel
 * stores the dismissed flag in GeneralSettings; the panel itself neither hides nor removes
 * anything. The label fills the panel's size on each layout.
 */
package yo.app.screen.help;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;
import rs.lib.display.TouchEvent;
import rs.lib.ui.controls.Control;

import yo.app.hud.BaseHudView;
import yo.app.hud.HudLabel;
import yo.host.debugsettings.GeneralSettings;

/**
 * The help line at the bottom of the screen. When closeable, a tap dismisses it for good.
 */
public class HelpPanel extends Control {
	private HudLabel myLabel = new HudLabel("help", 14);
	private boolean myIsCloseable;

	private EventListener onTouch = new EventListener() {
		@Override
		public void onEvent(Event e) {
			// Only the touch-up counts, so a swipe's down and move events do nothing; a panel that
			// is not closeable ignores every touch.
			if (myIsCloseable && ((TouchEvent) e).isUp()) GeneralSettings.setHelpDismissed(true);
		}
	};

	public HelpPanel(BaseHudView screen) {
		name = "help";
		myLabel.setText(RsLocale.get("Swipe left or right to change the time"));
		addChild(myLabel);
		// Without this the panel would not receive the motion events that onTouch listens to.
		setInteractive(true);
		onMotion.add(onTouch);
	}

	public void setCloseable(boolean value) {
		myIsCloseable = value;
	}

	public boolean isCloseable() {
		return myIsCloseable;
	}

	@Override
	protected void doLayout() {
		// An explicit size makes HudLabel's background fill the whole panel instead of wrapping
		// the text.
		myLabel.setSize(getWidth(), getHeight());
		myLabel.validate();
	}

	@Override
	protected void doDispose() {
		onMotion.remove(onTouch);
	}
}
