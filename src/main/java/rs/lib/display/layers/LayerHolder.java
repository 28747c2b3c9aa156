package rs.lib.display.layers;

/** Hands a render layer to the objects built inside a control. */
public class LayerHolder {
    /**
     * Fixed at construction; every caller gets the same layer.
     */
    private final Layer myLayer;

    public LayerHolder(Layer layer) {
        myLayer = layer;
    }

    public Layer getLayer() {
        return myLayer;
    }
}
