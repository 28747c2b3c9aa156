/*
 * A set of flags for what changed in a MomentModel since its last change event.
 */
package yo.lib.model.location.moment;

public class MomentModelDelta {
    public boolean all;
    public boolean location;
    public boolean moment;
    public boolean day;
    public boolean weather;
    public boolean astro;

    public String toString() {
        return "all=" + all + ", location=" + location + ", moment=" + moment + ", day=" + day + ", weather=" + weather + ", astro=" + astro;
    }
}
