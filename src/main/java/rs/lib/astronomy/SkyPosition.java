package rs.lib.astronomy;

/**
 * A body's place in the local sky, degrees: elevation above the horizon, azimuth from north through east.
 */
public class SkyPosition {
	/**
	 * Elevation is negative below the horizon. Astronomy keeps the azimuth within 0..360.
	 */
	public double elevation;
	public double azimuth;

	@Override
	public String toString() {
		return "SkyPosition{elevation=" + elevation + ", azimuth=" + azimuth + "}";
	}
}
