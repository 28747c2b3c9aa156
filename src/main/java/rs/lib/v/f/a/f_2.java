package rs.lib.v.f.a;

import rs.lib.ui.controls.layout.BoxLayout;

/** A column layout. */
public class f_2 extends BoxLayout {
    public f_2() {
        vertical = true;
    }

    public void b(float gap) {
        setGap(gap);
    }
}
