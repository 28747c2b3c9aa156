/*
 * Sunrise and sunset come from the moment model's day and are converted to the moment's time zone.
 * The label becomes the view only in createView, and until then update returns at once, even when
 * the base listener calls it. The horizontal place follows the UiSettings visibility.
 */
package yo.app.hud;

import rs.lib.astronomy.RiseSetTime;
import rs.lib.locale.RsLocale;
import rs.lib.time.TimeFormat;
import rs.lib.time.TimeUtil;
import rs.lib.ui.controls.Control;

import yo.host.model.options.UiSettings;

/**
 * Sunrise and sunset of the moment's day. Its view is made on the first layout.
 */
public class SunMoonPanel extends MomentPanel {
	private int myShownX;
	private int myHiddenX;

	public SunMoonPanel(BaseHudView screen) {
		super(screen, "sunMoon");
	}

	public Control createView() {
		view = label;
		update();
		return view;
	}

	public boolean isShown() {
		return UiSettings.isVisible("sunMoon");
	}

	public void setShownX(int x) {
		// Only stored; the new x takes effect at the next update.
		myShownX = x;
	}

	public void setHiddenX(int x) {
		myHiddenX = x;
	}

	@Override
	public void update() {
		if (view == null) return;
		RiseSetTime time = momentModel.day.getSunRiseSetTime();
		float timeZone = momentModel.moment.getTimeZone();
		TimeFormat format = new TimeFormat(true);
		String text = "";
		// A zero time counts as absent; e.g. rise 0 with a set time gives only the sunset part,
		// with no leading separator.
		if (time != null && time.rise != 0) text = RsLocale.get("Sunrise") + " " + format.format(TimeUtil.gmtToLocal(time.rise, timeZone));
		if (time != null && time.set != 0) {
			if (text.length() != 0) text += "  ";
			text += RsLocale.get("Sunset") + " " + format.format(TimeUtil.gmtToLocal(time.set, timeZone));
		}
		label.setText(text);
		// A hidden panel is not made invisible; it is moved to the hidden x.
		view.setX(isShown() ? myShownX : myHiddenX);
	}
}
