package rs.lib.astronomy;

/**
 * Sun and moon at one time and place: the moon phase (illuminated fraction, 0 new .. 1 full) and whether the moon grows (waxing).
 */
public class SunMoonState {
	public SkyPosition sunPosition;
	public SkyPosition moonPosition;
	/**
	 * A fraction from 0 to 1 derived from elongation. The moon is growing while it is less than
	 * 180 degrees east of the sun.
	 */
	public double moonPhase;
	public boolean moonGrowing;

	@Override
	public String toString() {
		return "SunMoonState{sun=" + sunPosition + ", moon=" + moonPosition + ", moonPhase=" + moonPhase + ", moonGrowing=" + moonGrowing + "}";
	}
}
