/*
 * Holds hue, saturation and lightness, each clamped into 0..1 by its setter; for example,
 * setHue(1.2) stores 1.
 */
package rs.lib.color;

/**
 * Hue, saturation and lightness, each 0..1 (setters clamp).
 */
public class HslColor {
	private float myHue;
	private float mySaturation;
	private float myLightness;

	public float getHue() {
		return myHue;
	}

	public void setHue(float value) {
		myHue = clamp(value);
	}

	public float getSaturation() {
		return mySaturation;
	}

	public void setSaturation(float value) {
		mySaturation = clamp(value);
	}

	public float getLightness() {
		return myLightness;
	}

	public void setLightness(float value) {
		myLightness = clamp(value);
	}

	/**
	 * NaN passes through unchanged, since both comparisons are false.
	 */
	private static float clamp(float v) {
		return v < 0 ? 0 : (v > 1 ? 1 : v);
	}

	@Override
	public String toString() {
		return "HslColor{h=" + myHue + ", s=" + mySaturation + ", l=" + myLightness + "}";
	}
}
