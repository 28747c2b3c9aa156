package yo.app.display.stage;

import rs.lib.ThreadController;
import rs.lib.display.Stage;
import rs.lib.event.Event;

import yo.app.hud.BaseHudView;
import yo.lib.yogl.stage.YoStage;

/**
 * The display root of the app: the HUD screen (with the landscape stage inside it) and an overlay
 * on top.
 */
public class AppStage extends Stage {
	public YoStage landscapeView;
	private StageOverlay myOverlay = new StageOverlay();
	private BaseHudView myScreen;

	public AppStage(ThreadController thread, float density) {
		super(thread, density);
		// The overlay is added in the constructor, before any screen, so setScreen's index 0 puts
		// the screen under it.
		addChild(myOverlay);
	}

	public void setScreen(BaseHudView screen) {
		myScreen = screen;
		addChildAt(screen, 0);
		// The screen is sized to the stage at once, since setSize only forwards to a screen
		// already set.
		screen.setSize(getWidth(), getHeight());
	}

	public BaseHudView getScreen() {
		return myScreen;
	}

	public StageOverlay getOverlay() {
		return myOverlay;
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		if (myScreen != null) myScreen.setSize(width, height);
	}

	/**
	 * Asks the view for a frame.
	 */
	public void invalidate() {
		onFrameRequest.dispatch(new Event("frame"));
	}
}
