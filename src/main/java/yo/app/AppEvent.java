package yo.app;

/**
 * A notice shown to the user over the main screen, e.g. "Weather updated".
 */
public class AppEvent {
	/**
	 * Identifies the event; MessagePanel.show puts only the text on screen.
	 */
	public String id;
	public String text;

	/**
	 * Both values are stored as given, with no check for null.
	 */
	public AppEvent(String id, String text) {
		this.id = id;
		this.text = text;
	}
}
