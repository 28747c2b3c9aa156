package rs.lib.n;

import rs.lib.display.Texture;

public class x extends Texture {
    public x(String name, float width, float height) {
        super(name, width, height);
    }
}
