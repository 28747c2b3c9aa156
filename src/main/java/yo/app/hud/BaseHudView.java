package yo.app.hud;

import rs.lib.display.Container;
import rs.lib.display.Quad;
import rs.lib.ui.controls.Control;

import yo.app.AppController;
import yo.app.display.stage.StageOverlay;
import yo.app.gesture.InspectorFolderController;
import yo.app.screen.bottom.BottomPanel;
import yo.app.screen.help.HelpPanel;
import yo.lib.yogl.stage.YoStage;

/**
 * The HUD screen over the landscape stage: the phone and tablet screens build its panels in
 * createChildren() and place them in doLayout().
 */
public abstract class BaseHudView extends Control {
	protected AppController app;
	protected YoStage yoStage;
	protected HudContainer hud;
	/**
	 * The inspector folder is inserted at this child's index in the hud.
	 */
	protected Container container;
	protected HeaderPanel headerPanel;
	protected ForecastPanel forecastPanel;
	protected TimeBarController timeBarController;
	protected WindPanel windPanel;
	protected InspectorFolderController inspectorFolderController;
	protected MessagePanel messagePanel;
	protected SunMoonPanel sunMoonPanel;
	protected AlertPanel alertPanel;
	protected StatusPanel statusPanel;
	protected DetailsPanel detailsPanel;
	protected CompassPanel compassPanel;
	protected HudPanel infoPanel = new HudPanel();
	protected HudPanel weatherCardPanel = new HudPanel();
	protected HelpPanel helpPanel;
	protected BottomPanel bottomPanel;
	protected Quad background = new Quad();
	/**
	 * The stage overlay, kept at the landscape stage's bounds.
	 */
	protected StageOverlay backdrop;
	protected float padding;
	protected float inset;
	/**
	 * True from a size change until the next layout is done.
	 */
	protected boolean myWasResized;

	public BaseHudView(AppController app) {
		this.app = app;
		name = "screen";
		// Both are read from the app view at construction, so that view must exist before any
		// screen.
		yoStage = app.getView().stageHolder.yoStage;
		backdrop = app.getView().stage.getOverlay();
	}

	protected abstract void createChildren();

	@Override
	protected void doInit() {
		// Panels are built on init, not in the constructor, so subclass fields are already
		// initialised when createChildren runs.
		createChildren();
	}

	@Override
	public void dispose() {
		// The isDisposed check limits panel cleanup to the first dispose; it runs before
		// super.dispose() takes the children down.
		if (!isDisposed()) doBeforeChildrenDispose();
		super.dispose();
	}

	protected void doBeforeChildrenDispose() {
		if (detailsPanel != null) {
			detailsPanel.dispose();
			detailsPanel = null;
		}
		if (compassPanel != null) {
			compassPanel.dispose();
			compassPanel = null;
		}
	}

	@Override
	public void setSize(float width, float height) {
		// Only a real change of width or height sets the flag; equal values leave it as it was.
		if (width != getWidth() || height != getHeight()) myWasResized = true;
		super.setSize(width, height);
	}

	@Override
	public void validate() {
		super.validate();
		// Cleared only after the layout has run, so doLayout can still read it.
		myWasResized = false;
	}

	public HeaderPanel getHeader() {
		return headerPanel;
	}

	public MessagePanel getMessagePanel() {
		return messagePanel;
	}

	public AppController getApp() {
		return app;
	}

	public boolean isHudVisible() {
		// hud is created in createChildren and is null before that.
		return hud.isVisible();
	}

	public void setHudVisible(boolean value) {
		hud.setVisible(value);
		// The screen re-lays after the change.
		invalidate();
	}
}
