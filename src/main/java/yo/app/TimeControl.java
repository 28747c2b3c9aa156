package yo.app;

import rs.lib.time.Moment;

import yo.lib.model.location.moment.MomentModel;

/**
 * Moves the app moment on user input: swipes, the time bar and the forecast panel.
 */
public class TimeControl {
	private MomentModel myMomentModel;

	public TimeControl(MomentModel momentModel) {
		myMomentModel = momentModel;
	}

	public void setTime(long localTimeMs) {
		myMomentModel.moment.setLocalTimeMs(localTimeMs);
		// apply() follows each change here and in reset(); setMoment calls assign() without a
		// separate apply().
		myMomentModel.moment.apply();
	}

	public void setMoment(Moment moment) {
		myMomentModel.moment.assign(moment);
	}

	/**
	 * Back to live time.
	 */
	public void reset() {
		myMomentModel.moment.goLive();
		myMomentModel.moment.apply();
	}
}
