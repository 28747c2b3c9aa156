package rs.lib.v.f.a;

import rs.lib.ui.controls.layout.BoxLayout;

/** A row layout. */
public class a_2 extends BoxLayout {
    public void a(float gap) {
        setGap(gap);
    }
}
