package yo.activity.page;

import java.util.ArrayList;

import yo.activity.ActivityHost;

/**
 * The stack of pages opened over the main screen.
 */
public class PageController {
	private ActivityHost myHost;
	private ArrayList<Page> myPages = new ArrayList<Page>();

	public PageController(ActivityHost host) {
		myHost = host;
	}

	public ActivityHost getHost() {
		return myHost;
	}

	public void open(Page page) {
		// Pushed before doOpen, so a page calling back() in doOpen pops itself, as DebugPage does.
		myPages.add(page);
		page.doOpen();
	}

	/**
	 * Closes the top page; false when no page is open.
	 */
	public boolean back() {
		if (myPages.isEmpty()) return false;
		myPages.remove(myPages.size() - 1).doClose();
		return true;
	}

	public Page getCurrentPage() {
		// Null when no page is open.
		return myPages.isEmpty() ? null : myPages.get(myPages.size() - 1);
	}
}
