package rs.lib.ui.texture;

import java.util.HashMap;
import java.util.Map;

import rs.lib.display.Texture;
import rs.lib.n.v;
import rs.lib.n.x;

/**
 * Textures by name. The stand-in renderer has no image data, so a texture is just a named size; a
 * name that was never added gets a placeholder of the default size.
 */
public class TextureAtlas {
    private static final float DEFAULT_SIZE = 24;
    private final Map<String, x> myTextures = new HashMap<String, x>();

    public x addTexture(String name, float width, float height) {
        x texture = new x(name, width, height);
        myTextures.put(name, texture);
        return texture;
    }

    /** A strip of frames of one size, e.g. the weather icons (frames "name_0", "name_1", ...). */
    public x addStrip(String name, int frameCount, float width, float height) {
        x texture = addTexture(name, width, height);
        x[] frames = new x[frameCount];
        for (int i = 0; i < frameCount; i++) frames[i] = addTexture(name + "_" + i, width, height);
        texture.setFrames(frames);
        return texture;
    }

    public Texture getTexture(String name) {
        x texture = myTextures.get(name);
        return texture != null ? texture : addTexture(name, DEFAULT_SIZE, DEFAULT_SIZE);
    }

    public v a(String name) {
        return new v(getTexture(name));
    }

    public Texture c(String name) {
        return getTexture(name);
    }
}
