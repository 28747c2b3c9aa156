package yo.lib.yogl.stage;

import java.util.List;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.ObjectEvent;
import rs.lib.ui.controls.Control;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.lib.yogl.stage.landscape.LandscapeManager;
import yo.lib.yogl.stage.model.YoStageModel;

/**
 * The landscape stage: shows the landscape of the location under the sky of the moment. The
 * drawing is a stand-in, so it holds the landscape and the stage model only.
 */
public class YoStage extends Control {
	private YoStageModel myModel;
	private Location myLocation;
	private Landscape myLandscape;
	private int myHudDisclosureY;

	private EventListener onLocationChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			LocationDelta delta = (LocationDelta) ((ObjectEvent) e).data;
			// Only changes that can alter the landscape id lead to a new lookup.
			if (delta.all || delta.switched || delta.info) updateLandscape();
		}
	};

	public YoStage(MomentModel momentModel) {
		name = "yostage";
		myModel = new YoStageModel(momentModel);
		myLocation = momentModel.location;
		// Paired with the removal in doDispose.
		myLocation.onChange.add(onLocationChange);
		updateLandscape();
	}

	@Override
	protected void doDispose() {
		myLocation.onChange.remove(onLocationChange);
		myModel.dispose();
	}

	@Override
	protected void doLayout() {
		// Codes as in LocalLandscapeInfo: 1 portrait, 2 landscape. Nothing happens until the
		// control is on a stage.
		if (myLandscape != null && stage != null) myLandscape.setOrientation(stage.isPortrait() ? 1 : 2);
	}

	/**
	 * The landscape the location asks for, else the default one, else the first known.
	 */
	private void updateLandscape() {
		LocationInfo info = myLocation.getInfo();
		LandscapeInfo landscapeInfo = LandscapeManager.geti().resolveInfo(info == null ? null : info.resolveLandscapeId());
		if (landscapeInfo == null) {
			List<LandscapeInfo> all = LandscapeInfoCollection.geti().getAll();
			// With no known landscapes, the current landscape is kept as it is, which may be null.
			if (all.isEmpty()) return;
			landscapeInfo = all.get(0);
		}
		// Compared by identity: the same info object keeps the current Landscape with its pan and
		// zoom.
		if (myLandscape != null && myLandscape.info == landscapeInfo) return;
		// A new Landscape has the initial transform until the next doLayout restores the saved
		// one.
		myLandscape = new Landscape(landscapeInfo);
		invalidate();
	}

	public Landscape getLandscape() {
		return myLandscape;
	}

	public YoStageModel getStageModel() {
		return myModel;
	}

	public void setBounds(float x, float y, float width, float height) {
		setX(x);
		setY(y);
		setSize(width, height);
	}

	/**
	 * The screen y from which the HUD covers the landscape.
	 */
	public void setHudDisclosureY(int y) {
		myHudDisclosureY = y;
	}

	public int getHudDisclosureY() {
		return myHudDisclosureY;
	}
}
