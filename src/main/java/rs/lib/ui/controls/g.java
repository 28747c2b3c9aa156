package rs.lib.ui.controls;

import rs.lib.event.Signal;
import rs.lib.display.Image;
import rs.lib.display.TextField;

public class g extends Button {
    public static final int c = ICON_LEFT;
    /** Set on transparent buttons: no default skin (as setDefaultSkinEnabled(false)). */
    public boolean h;
    public final Signal f = onAction;

    @Override
    protected boolean isDefaultSkinEnabled() {
        return super.isDefaultSkinEnabled() && !h;
    }

    public void b(String alphaKey) {
        setAlphaKey(alphaKey);
    }

    public void c(String colorKey) {
        setColorKey(colorKey);
    }

    public void c(float gap) {
        setGap(gap);
    }

    public TextField b() {
        return (TextField) getLabel();
    }

    public TextField c() {
        return b();
    }

    public void a(Image icon) {
        setIcon(icon);
    }

    public void a(int iconPosition) {
        setIconPosition(iconPosition);
    }
}
