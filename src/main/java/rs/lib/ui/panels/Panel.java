package rs.lib.ui.panels;

/** A panel style that panel shapes are built from (the stand-in renderer draws plain rectangles). */
public class Panel {
}
