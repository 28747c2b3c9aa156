package yo.app.view;

/**
 * The time playback of the stage; a moment change made by the user stops it.
 */
public class PlayController {
	private boolean myIsPlaying;

	public boolean isPlaying() {
		return myIsPlaying;
	}

	/**
	 * Clears the playing flag; calling it again leaves it false.
	 */
	public void stop() {
		myIsPlaying = false;
	}
}
