/*
 * A bar showing the app moment as day.month and time. The label is made and the moment listener
 * attached in doInit, then removed in doDispose. The layout sizes the bar to the stage's width and
 * fills it with the label.
 */
package yo.app.screen.bottom;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.time.Moment;
import rs.lib.time.TimeFormat;
import rs.lib.time.TimeUtil;
import rs.lib.ui.controls.Control;

import yo.app.AppController;
import yo.app.hud.HudLabel;

/**
 * The bar at the bottom of the screen: the date and time of the moment.
 */
public class BottomPanel extends Control {
	private Moment myMoment;
	private HudLabel myLabel;

	private EventListener onMomentChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			update();
		}
	};

	public BottomPanel(AppController app) {
		name = "bottom";
		myMoment = app.getModel().getMomentModel().moment;
	}

	@Override
	protected void doInit() {
		myLabel = new HudLabel("bottomLabel", 16);
		addChild(myLabel);
		myMoment.onChange.add(onMomentChange);
		update();
	}

	private void update() {
		long local = myMoment.getLocalTimeMs();
		myLabel.setText(TimeUtil.getDayOfMonth(local) + "." + (TimeUtil.getMonth(local) + 1) + " " + new TimeFormat(true).format(local));
		// A new text can change the label's size, so the bar is laid out again.
		invalidate();
	}

	/**
	 * The bar spans the stage, so a resized stage re-lays it.
	 */
	@Override
	public void validate() {
		if (stage != null && getWidth() != stage.getWidth()) invalidate();
		super.validate();
	}

	@Override
	protected void doLayout() {
		float density = stage.getTheme().density;
		// The height scales with density, e.g. 96 px at density 2, and the width is the stage's
		// current width.
		setSize(stage.getWidth(), 48 * density);
		myLabel.setSize(getWidth(), getHeight());
		myLabel.validate();
	}

	@Override
	protected void doDispose() {
		myMoment.onChange.remove(onMomentChange);
	}
}
