package rs.lib.n;

import rs.lib.display.Image;
import rs.lib.display.Texture;

public class v extends Image {
    /** Texture filtering mode for the renderer (1 = linear). */
    public int filtering;

    public v(Texture texture) {
        super(texture);
    }
}
