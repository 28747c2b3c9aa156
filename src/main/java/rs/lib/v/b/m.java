package rs.lib.v.b;

import rs.lib.display.Quad;

/** A stripe. */
public class m extends Quad {
    public float f() {
        return getHeight();
    }
}
