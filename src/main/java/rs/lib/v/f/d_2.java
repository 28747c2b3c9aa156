package rs.lib.v.f;

/** A skin that shows a pressed state. */
public interface d_2 {
    void setPressed(boolean value);
}
