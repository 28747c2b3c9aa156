package yo.activity.page;

/**
 * A page of the main activity, opened and closed through its PageController.
 */
public abstract class Page {
	protected PageController controller;

	public Page(PageController controller) {
		this.controller = controller;
	}

	/**
	 * Called by PageController.open after the page is pushed, so it is already current.
	 */
	protected abstract void doOpen();

	/**
	 * Called after the page has left the stack; does nothing by default.
	 */
	protected void doClose() {
	}
}
