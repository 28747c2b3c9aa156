package rs.lib.display;

/** A vector shape; the stand-in renderer draws nothing, so it has no outline of its own. */
public class Shape extends DisplayObject {
}
