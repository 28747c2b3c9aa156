package rs.lib.ui.skins;

/** A skin that shows a pressed state. */
public interface PressableSkin {
    /**
     * Sets whether the skin draws its pressed look.
     */
    void setPressed(boolean value);
}
