package rs.lib.ui.skins;

import rs.lib.ui.controls.Control;

/** The background of a control; the control sizes it to itself and validates it. */
public class Skin extends Control {
}
