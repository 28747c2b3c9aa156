package rs.lib.c;

/**
 * Sun and moon at one time and place. c = moon phase (illuminated fraction, 0 new .. 1 full), d = moon growing (waxing).
 */
public class SunMoonState {
	public SkyPosition sunPosition;
	public SkyPosition moonPosition;
	public double c;
	public boolean d;

	@Override
	public String toString() {
		return "SunMoonState{sun=" + sunPosition + ", moon=" + moonPosition + ", moonPhase=" + c + ", moonGrowing=" + d + "}";
	}
}
