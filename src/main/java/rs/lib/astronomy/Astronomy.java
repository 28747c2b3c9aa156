package rs.lib.astronomy;

/**
 * Low-precision sun and moon positions from the standard almanac series (accurate to a few arc minutes for the sun,
 * a few tenths of a degree for the moon).
 */
class Astronomy {
	private static final double RAD = Math.PI / 180;

	/** Days since J2000.0 (2000-01-01 12:00 UT). */
	static double daysSinceJ2000(long gmt) {
		// The offset is the number of days from the Unix epoch to J2000.0, so gmt 0 gives
		// -10957.5.
		return gmt / 86400000.0 - 10957.5;
	}

	static double sunEclipticLongitude(double n) {
		// Mean longitude and mean anomaly in degrees. They are not reduced to 0..360, since the
		// trigonometry that follows doesn't need it.
		double l = 280.460 + 0.9856474 * n;
		double g = (357.528 + 0.9856003 * n) * RAD;
		return l + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g);
	}

	/** Moon's ecliptic longitude and latitude, degrees. */
	static double[] moonEcliptic(double n) {
		// Julian centuries since J2000.0; the series coefficients are per century.
		double t = n / 36525;
		double lon = 218.32 + 481267.881 * t
				+ 6.29 * sin(135.0 + 477198.87 * t) - 1.27 * sin(259.3 - 413335.36 * t)
				+ 0.66 * sin(235.7 + 890534.22 * t) + 0.21 * sin(269.9 + 954397.74 * t)
				- 0.19 * sin(357.5 + 35999.05 * t) - 0.11 * sin(186.5 + 966404.03 * t);
		double lat = 5.13 * sin(93.3 + 483202.02 * t) + 0.28 * sin(228.2 + 960400.89 * t)
				- 0.28 * sin(318.3 + 6003.15 * t) - 0.17 * sin(217.6 - 407332.21 * t);
		return new double[]{lon, lat};
	}

	static SkyPosition sunPosition(long gmt, EarthPosition place) {
		double n = daysSinceJ2000(gmt);
		return skyPosition(n, sunEclipticLongitude(n), 0, place);
	}

	static SkyPosition moonPosition(long gmt, EarthPosition place) {
		double n = daysSinceJ2000(gmt);
		double[] ecl = moonEcliptic(n);
		return skyPosition(n, ecl[0], ecl[1], place);
	}

	/** Ecliptic coordinates to elevation and azimuth at the place. */
	private static SkyPosition skyPosition(double n, double lon, double lat, EarthPosition place) {
		// Obliquity of the ecliptic, which shrinks slowly as n grows.
		double e = (23.439 - 0.0000004 * n) * RAD;
		double l = lon * RAD;
		double b = lat * RAD;
		double x = Math.cos(b) * Math.cos(l);
		double y = Math.cos(e) * Math.cos(b) * Math.sin(l) - Math.sin(e) * Math.sin(b);
		double z = Math.sin(e) * Math.cos(b) * Math.sin(l) + Math.cos(e) * Math.sin(b);
		double ra = Math.atan2(y, x);
		double dec = Math.asin(z);
		// Greenwich mean sidereal time in degrees. Adding the east longitude gives local sidereal
		// time, and subtracting right ascension gives the hour angle.
		double gmst = 280.46061837 + 360.98564736629 * n;
		double h = (gmst + place.longitude) * RAD - ra;
		double phi = place.latitude * RAD;
		SkyPosition p = new SkyPosition();
		p.elevation = Math.asin(Math.sin(phi) * Math.sin(dec) + Math.cos(phi) * Math.cos(dec) * Math.cos(h)) / RAD;
		// Azimuth from north through east. atan2 yields -180..180, which is shifted into 0..360.
		double az = Math.atan2(-Math.sin(h), Math.tan(dec) * Math.cos(phi) - Math.sin(phi) * Math.cos(h)) / RAD;
		p.azimuth = (az + 360) % 360;
		return p;
	}

	/**
	 * Sine of an argument in degrees, used by the series terms.
	 */
	private static double sin(double deg) {
		return Math.sin(deg * RAD);
	}
}
