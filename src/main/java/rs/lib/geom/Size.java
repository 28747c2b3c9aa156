/*
 * Read-only pair of whole-number width and height, printed like Size{640x480}.
 */
package rs.lib.geom;

public class Size {
	private int myWidth;
	private int myHeight;

	public Size(int width, int height) {
		myWidth = width;
		myHeight = height;
	}

	public int getWidth() {
		return myWidth;
	}

	public int getHeight() {
		return myHeight;
	}

	@Override
	public String toString() {
		return "Size{" + myWidth + "x" + myHeight + "}";
	}
}
