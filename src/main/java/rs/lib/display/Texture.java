package rs.lib.display;

/**
 * A named region of an atlas; a strip texture also holds its frames. The placeholder art is one solid
 * rectangle of the texture's colour, which differs from name to name (and from frame to frame).
 */
public class Texture {
    private final String myName;
    private int myColor;
    private final float myWidth;
    private final float myHeight;
    private Texture[] myFrames;

    public Texture(String name, float width, float height) {
        myName = name;
        myWidth = width;
        myHeight = height;
        // The hash is masked to non-negative so the hue stays in 0..359.
        myColor = android.graphics.Color.HSVToColor(new float[]{(name.hashCode() & 0x7fffffff) % 360, 0.7f, 0.9f});
    }

    public int getColor() {
        return myColor;
    }

    public String getName() {
        return myName;
    }

    public float getWidth() {
        return myWidth;
    }

    public float getHeight() {
        return myHeight;
    }

    /** The frames of a strip; a single texture is its own only frame. */
    public Texture[] getFrames() {
        // Without frames a new one-element array is made on each call.
        return myFrames != null ? myFrames : new Texture[]{this};
    }

    public void setFrames(Texture[] frames) {
        myFrames = frames;
        for (int i = 0; i < frames.length; i++) {
            // Frames get evenly spaced hues in place of their name colours; 4 frames get 0, 90,
            // 180, 270.
            frames[i].myColor = android.graphics.Color.HSVToColor(new float[]{360f * i / frames.length, 0.7f, 0.9f});
        }
    }
}
