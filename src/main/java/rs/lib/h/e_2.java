package rs.lib.h;

import rs.lib.event.Signal;

/**
 * Obfuscated name of {@link Signal}.
 */
public class e_2 extends Signal {
    public void a(d_2 listener) {
        add(listener);
    }

    public void b(d_2 listener) {
        addOnce(listener);
    }

    public void c(d_2 listener) {
        remove(listener);
    }

    public void a(b_2 e) {
        dispatch(e);
    }
}
