/*
 * Keeps the sky and light models in step with the moment's sun elevation. The constructor computes
 * once and subscribes to the moment. Each moment change recomputes and dispatches a delta with all
 * false, and update() does the same with all true. dispose() drops the subscription and should be
 * called when the model is done.
 */
package yo.lib.yogl.stage.model;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.ObjectEvent;
import rs.lib.event.Signal;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.stage.sky.model.SkyModel;

/**
 * The state of the stage derived from the moment: light and sky. onChange carries a
 * YoStageModelDelta.
 */
public class YoStageModel {
	public Signal onChange = new Signal();
	public MomentModel momentModel;
	public LightModel light = new LightModel();
	private SkyModel mySkyModel = new SkyModel();

	private EventListener onMomentModelChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			change(false);
		}
	};

	public YoStageModel(MomentModel momentModel) {
		this.momentModel = momentModel;
		momentModel.onChange.add(onMomentModelChange);
		compute();
	}

	public void dispose() {
		momentModel.onChange.remove(onMomentModelChange);
	}

	public MomentWeather getWeather() {
		return momentModel.weather;
	}

	public SkyModel getSkyModel() {
		return mySkyModel;
	}

	/**
	 * Recomputes everything from the moment and dispatches a full change.
	 */
	public void update() {
		change(true);
	}

	/**
	 * The delta's light flag is true only when LightModel.update reports a changed colour; the sky
	 * is recomputed every time and has no flag.
	 */
	private void change(boolean all) {
		YoStageModelDelta delta = new YoStageModelDelta();
		delta.all = all;
		delta.light = compute();
		onChange.dispatch(new ObjectEvent("change", delta));
	}

	private boolean compute() {
		float elevation = (float) momentModel.astro.sunMoonState.sunPosition.elevation;
		mySkyModel.update(elevation);
		return light.update(elevation);
	}
}
