/*
 * Builds the display chain: an AppStage at the screen density on the GL thread, a renderer for it,
 * a StageHolder whose landscape stage uses the context's moment model, and a GlView that draws
 * with the renderer. Frame requests the stage dispatches, such as from AppStage.invalidate, become
 * render requests on the GL view. SkyColorizer runs only between start and dispose.
 */
package yo.app.view;

import rs.lib.display.Renderer;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.geom.Size;

import yo.app.AppController;
import yo.app.context.AppContext;
import yo.app.display.stage.AppStage;

/**
 * The GL view of the app with its display stage, renderer and landscape stage.
 */
public class StageView {
	public GlView glView;
	public AppStage stage;
	public StageHolder stageHolder;
	private Renderer myRenderer;
	private SkyColorizer mySkyColorizer;

	private EventListener onFrameRequest = new EventListener() {
		@Override
		public void onEvent(Event e) {
			glView.requestRender();
		}
	};

	public StageView(AppController app) {
		AppContext context = app.getContext();
		stage = new AppStage(app.glThread, context.getResources().getDisplayMetrics().density);
		myRenderer = new Renderer(stage);
		stageHolder = new StageHolder(context.getMomentModel());
		// The display root and the holder share this one landscape stage.
		stage.landscapeView = stageHolder.yoStage;
		glView = new GlView(context, myRenderer, app.glThread);
		stage.onFrameRequest.add(onFrameRequest);
	}

	/**
	 * Starts the HUD colours, once the model has its location.
	 */
	public void start() {
		mySkyColorizer = new SkyColorizer(stage.getTheme(), stageHolder.yoStage.getStageModel());
		mySkyColorizer.start();
	}

	public void dispose() {
		// start may not have run, and then there is no colorizer to stop.
		if (mySkyColorizer != null) mySkyColorizer.stop();
		stage.onFrameRequest.remove(onFrameRequest);
		stage.removeChild(stage.getOverlay());
		stage.dispose();
		stageHolder.dispose();
	}

	public Renderer getRenderer() {
		return myRenderer;
	}

	public Size getViewportSize() {
		// A new Size built from the GL view's current width and height on each call.
		return new Size(glView.getWidth(), glView.getHeight());
	}
}
