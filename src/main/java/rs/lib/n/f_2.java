package rs.lib.n;

import rs.lib.display.Container;

public class f_2 extends Container {
}
