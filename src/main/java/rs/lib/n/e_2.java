package rs.lib.n;

public interface e_2 {
    boolean isVisible();

    void setVisible(boolean value);
}
