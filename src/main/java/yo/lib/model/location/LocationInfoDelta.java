/*
 * Flags for what changed in a LocationInfo, sent with its change event.
 */
package yo.lib.model.location;

public class LocationInfoDelta {
    public boolean all;
    public boolean landscape;
    public boolean server;

    public String toString() {
        return "all=" + all + ", landscape=" + landscape + ", server=" + server;
    }
}
