package rs.lib.display;

/** Shows a texture; its size is the texture's size unless set. */
public class Image extends DisplayObject {
    /** Texture filtering mode for the renderer (1 = linear). */
    public int filtering;
    private Texture myTexture;

    public Image(Texture texture) {
        myTexture = texture;
    }

    public Texture getTexture() {
        return myTexture;
    }

    /**
     * Changing the texture fires no size change. The content size is read afresh on the next
     * getWidth or getHeight.
     */
    public void setTexture(Texture texture) {
        myTexture = texture;
    }

    @Override
    protected float getContentWidth() {
        // A null texture measures 0 unless a width or height is set.
        return myTexture == null ? 0 : myTexture.getWidth();
    }

    @Override
    protected float getContentHeight() {
        return myTexture == null ? 0 : myTexture.getHeight();
    }
}
