package rs.lib.time;

import rs.lib.event.Signal;

/**
 * Obfuscated name of {@link DateChangeMonitor}; field a is its onChange.
 */
public class b_2 extends DateChangeMonitor {
	public Signal a = onChange;

	public b_2(Moment moment) {
		super(moment);
	}
}
