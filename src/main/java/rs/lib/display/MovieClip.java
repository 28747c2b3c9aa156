package rs.lib.display;

/** An image of a strip texture whose frames can be handed out. */
public class MovieClip extends Image {
    public MovieClip(Texture texture) {
        super(texture);
    }

    public Texture[] getFrames() {
        // Needs a texture to be set; the frames are the texture's own.
        return getTexture().getFrames();
    }
}
