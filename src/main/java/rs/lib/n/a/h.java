package rs.lib.n.a;

import rs.lib.display.TextField;

public class h extends TextField {
    public h(g fontStyle) {
        super(fontStyle);
    }

    public void a(String text) {
        setText(text);
    }

    public void a(g fontStyle) {
        setFontStyle(fontStyle);
    }

    public float b() {
        return getTextWidth();
    }

    public void c(float maxWidth) {
        setMaxWidth(maxWidth);
    }
}
