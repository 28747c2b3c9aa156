/*
 * Base for labels that follow the moment model: the constructor makes a 14-size label and
 * subscribes to the model's changes. On each change the subclass's update runs first, then the
 * screen is invalidated so its next layout uses the new text. Each subclass decides when the label
 * becomes its view.
 */
package yo.app.hud;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.lib.model.location.moment.MomentModel;

/**
 * A HUD panel whose text follows the moment model; a change re-lays the screen.
 */
public abstract class MomentPanel extends HudPanel {
	protected BaseHudView screen;
	protected MomentModel momentModel;
	protected HudLabel label;

	private EventListener onMomentModelChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			update();
			screen.invalidate();
		}
	};

	public MomentPanel(BaseHudView screen, String name) {
		this.screen = screen;
		momentModel = screen.getApp().getModel().getMomentModel();
		label = new HudLabel(name, 14);
		momentModel.onChange.add(onMomentModelChange);
	}

	protected abstract void update();

	@Override
	public void dispose() {
		momentModel.onChange.remove(onMomentModelChange);
		super.dispose();
		// The label is disposed directly as well, which also covers a subclass whose view was
		// never set to it.
		label.dispose();
	}
}
