package rs.lib.n;

import rs.lib.display.Quad;

public class n extends Quad {
}
