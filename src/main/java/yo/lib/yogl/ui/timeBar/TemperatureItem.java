package yo.lib.yogl.ui.timeBar;

/**
 * One temperature label of the time bar: the value (NaN hides it) and the x it is centred on.
 */
public class TemperatureItem {
	/**
	 * NaN, not 0, hides the label. 0 is a valid temperature.
	 */
	public float temperature;
	public float x;

	public TemperatureItem(float temperature, float x) {
		this.temperature = temperature;
		this.x = x;
	}
}
