package rs.lib.ui.texture;

import java.util.HashMap;
import java.util.Map;

import rs.lib.display.Texture;
import rs.lib.display.Image;

/**
 * Textures by name. The stand-in renderer has no image data, so a texture is just a named size; a
 * name that was never added gets a placeholder of the default size.
 */
public class TextureAtlas {
    private static final float DEFAULT_SIZE = 24;
    private final Map<String, Texture> myTextures = new HashMap<String, Texture>();

    public Texture addTexture(String name, float width, float height) {
        Texture texture = new Texture(name, width, height);
        // Adding an existing name replaces the entry; textures returned earlier are not changed.
        myTextures.put(name, texture);
        return texture;
    }

    /** A strip of frames of one size, e.g. the weather icons (frames "name_0", "name_1", ...). */
    public Texture addStrip(String name, int frameCount, float width, float height) {
        Texture texture = addTexture(name, width, height);
        Texture[] frames = new Texture[frameCount];
        // Frames are registered under their own names as well, so getTexture("name_2") finds frame
        // 2.
        for (int i = 0; i < frameCount; i++) frames[i] = addTexture(name + "_" + i, width, height);
        texture.setFrames(frames);
        return texture;
    }

    public Texture getTexture(String name) {
        Texture texture = myTextures.get(name);
        // A miss stores the 24 by 24 placeholder, so later lookups of that name return the same
        // object.
        return texture != null ? texture : addTexture(name, DEFAULT_SIZE, DEFAULT_SIZE);
    }

    public Image createImage(String name) {
        return new Image(getTexture(name));
    }
}
