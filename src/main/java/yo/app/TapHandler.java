package yo.app;

/**
 * What a single tap on the landscape does; run on the GL thread.
 */
public class TapHandler {
	public Runnable action;

	/**
	 * Stores the action as given; a null action is not rejected here.
	 */
	public TapHandler(Runnable action) {
		this.action = action;
	}
}
