package rs.lib.astronomy;

/**
 * A place on the Earth in degrees (north and east positive).
 */
public class EarthPosition {
	/**
	 * Degrees. The fields are mutable, so a change to a shared instance is seen by every holder.
	 */
	public double latitude;
	public double longitude;

	public EarthPosition(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "EarthPosition{" + latitude + ", " + longitude + "}";
	}
}
