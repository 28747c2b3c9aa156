/*
 * Mutable float pair; the no-argument constructor leaves both coordinates at zero.
 */
package rs.lib.geom;

public class Point {
	public float x;
	public float y;

	public Point() {
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "Point{" + x + ", " + y + "}";
	}
}
