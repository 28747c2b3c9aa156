/*
 * Keeps the last seen day number and attaches one listener to three sources: the moment's changes,
 * TimeUtil's GMT change signal and a one-minute Timer. Each recheck dispatches only when the day
 * number differs. The timer keeps running until dispose detaches all three sources.
 */
package rs.lib.time;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.util.Timer;

/**
 * Dispatches onChange when the local date of the moment's zone rolls over (checked on moment changes and every minute).
 */
public class DateChangeMonitor {
	public Signal onChange = new Signal();
	private Moment myMoment;
	private long myDay;
	private Timer myTimer;

	private EventListener onTick = new EventListener() {
		@Override
		public void onEvent(Event e) {
			check();
		}
	};

	public DateChangeMonitor(Moment moment) {
		myMoment = moment;
		myDay = currentDay();
		myMoment.onChange.add(onTick);
		TimeUtil.onGmtChange.add(onTick);
		myTimer = new Timer(60000L);
		myTimer.onTick.add(onTick);
		myTimer.start();
	}

	public void dispose() {
		// A second dispose returns at once because myMoment is already null; check stops on the
		// same test.
		if (myMoment == null) return;
		myTimer.onTick.remove(onTick);
		myTimer.stop();
		myTimer = null;
		TimeUtil.onGmtChange.remove(onTick);
		myMoment.onChange.remove(onTick);
		myMoment = null;
	}

	private long currentDay() {
		return TimeUtil.getDayNumber(myMoment.getLocalTimeMs());
	}

	private void check() {
		if (myMoment == null) return;
		long day = currentDay();
		// Any different day number fires, including a move back across midnight.
		if (day == myDay) return;
		myDay = day;
		onChange.dispatch(new Event("change"));
	}
}
