package rs.lib.display;

/** A named region of an atlas; a strip texture also holds its frames. */
public class Texture {
    private final String myName;
    private final float myWidth;
    private final float myHeight;
    private Texture[] myFrames;

    public Texture(String name, float width, float height) {
        myName = name;
        myWidth = width;
        myHeight = height;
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
        return myFrames != null ? myFrames : new Texture[]{this};
    }

    public void setFrames(Texture[] frames) {
        myFrames = frames;
    }
}
