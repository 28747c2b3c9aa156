package rs.lib.astronomy;

/**
 * What rises and sets, with the centre elevation (degrees) that counts as the horizon.
 */
public enum RiseSetKind {
	/**
	 * -0.833 allows for refraction and the sun's radius. -6 is civil twilight.
	 */
	SUN(-0.833, true),
	SUN_HUMAN_DARK(-6, true),
	MOON(0.125, false);

	public final double horizon;
	public final boolean isSun;

	RiseSetKind(double horizon, boolean isSun) {
		this.horizon = horizon;
		this.isSun = isSun;
	}
}
