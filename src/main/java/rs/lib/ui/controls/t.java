package rs.lib.ui.controls;

import rs.lib.event.Signal;
import rs.lib.display.FontStyle;

public class t extends Theme {
    public final Signal a = onSchemeChange;
    public float c;
    public final Fonts d;

    public t(float density) {
        super(density);
        c = density;
        d = new Fonts(density);
    }

    public int a(String key) {
        return getColor(key);
    }

    public float b(String key) {
        return getAlpha(key);
    }

    public static class Fonts {
        private final FontStyle mySmall;

        Fonts(float density) {
            mySmall = new FontStyle(12 * density);
        }

        /** The small font style. */
        public FontStyle d() {
            return mySmall;
        }
    }
}
