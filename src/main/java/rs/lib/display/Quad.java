package rs.lib.display;

/** A solid colour rectangle of the size it is given. */
public class Quad extends DisplayObject {
}
