package yo.app.view;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.yogl.stage.YoStage;

/**
 * Holds the landscape stage of the view and its time playback.
 */
public class StageHolder {
	/**
	 * The landscape stage is built on the moment model, and update() re-reads its stage model.
	 */
	public YoStage yoStage;
	private PlayController myPlayController = new PlayController();

	public StageHolder(MomentModel momentModel) {
		yoStage = new YoStage(momentModel);
	}

	public PlayController getPlayController() {
		return myPlayController;
	}

	/**
	 * Re-reads the stage model from the moment.
	 */
	public void update() {
		yoStage.getStageModel().update();
	}

	/**
	 * Only the landscape stage is disposed; the play controller holds nothing to release.
	 */
	public void dispose() {
		yoStage.dispose();
	}
}
