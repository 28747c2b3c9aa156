package rs.lib.n;

import rs.lib.display.Image;
import rs.lib.display.Texture;

/** An image of a strip texture whose frames can be handed out. */
public class k extends Image {
    public k(Texture texture) {
        super(texture);
    }

    public x[] c() {
        Texture[] frames = getTexture().getFrames();
        x[] result = new x[frames.length];
        for (int i = 0; i < frames.length; i++) result[i] = (x) frames[i];
        return result;
    }
}
