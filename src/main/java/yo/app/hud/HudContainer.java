package yo.app.hud;

import rs.lib.ui.controls.Control;

/**
 * The container of the HUD panels of a screen.
 */
public class HudContainer extends Control {
	/**
	 * How far the HUD is disclosed: 0 = the top bars only, 1 = all panels.
	 */
	public static class Disclosure {
		/**
		 * Starts fully disclosed; the phone screen may set 0 in createChildren.
		 */
		private int myState = 1;

		public int getState() {
			return myState;
		}

		public void setState(int state) {
			myState = state;
		}
	}

	private Disclosure myDisclosure = new Disclosure();
	private float myTopInset;

	/**
	 * The screen is not kept.
	 */
	public HudContainer(BaseHudView screen) {
	}

	public Disclosure getDisclosure() {
		return myDisclosure;
	}

	/**
	 * The height of the top bars (header, forecast, time bar).
	 */
	public void setTopInset(float value) {
		// Only stored; the phone screen sets it from the stacked top bars.
		myTopInset = value;
	}

	public float getTopInset() {
		return myTopInset;
	}
}
