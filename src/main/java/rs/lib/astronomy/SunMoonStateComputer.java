/*
 * Gives sun and moon sky positions for the time set by setGmt (0 until set), plus the moon's lit
 * fraction and waxing flag from the ecliptic longitudes.
 */
package rs.lib.astronomy;

/**
 * Computes the sun and moon state for the set GMT time at a place.
 */
public class SunMoonStateComputer {
	private long myGmt;

	public void setGmt(long gmt) {
		myGmt = gmt;
	}

	public SunMoonState compute(EarthPosition place) {
		SunMoonState state = new SunMoonState();
		state.sunPosition = Astronomy.sunPosition(myGmt, place);
		state.moonPosition = Astronomy.moonPosition(myGmt, place);
		double n = Astronomy.daysSinceJ2000(myGmt);
		double[] moon = Astronomy.moonEcliptic(n);
		// Folds the elongation into 0..360; for example, -90 becomes 270, which gives a phase of
		// 0.5 and not growing.
		double elongation = ((moon[0] - Astronomy.sunEclipticLongitude(n)) % 360 + 360) % 360;
		double cosPsi = Math.cos(Math.toRadians(moon[1])) * Math.cos(Math.toRadians(elongation));
		state.moonPhase = (1 - cosPsi) / 2;
		state.moonGrowing = elongation < 180;
		return state;
	}
}
