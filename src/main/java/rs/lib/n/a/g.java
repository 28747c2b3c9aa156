package rs.lib.n.a;

/** A font style: the font size in pixels. */
public class g {
    public float size;

    public g(float size) {
        this.size = size;
    }
}
