package rs.lib.display.layers;

/** A render layer that display objects draw into (the stand-in renderer keeps only its name). */
public class Layer {
    /**
     * Public and mutable; holders share the same Layer object.
     */
    public String name;

    public Layer(String name) {
        this.name = name;
    }
}
