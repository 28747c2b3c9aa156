package rs.lib.display;

/** A font style: the font size in pixels. */
public class FontStyle {
    /**
     * Public and mutable, so a change affects every holder of this instance.
     */
    public float size;

    public FontStyle(float size) {
        this.size = size;
    }
}
