package yo.lib.model.yodata;

/**
 * A GMT time in ms, 0 when unknown.
 */
public class YoDate {
    /**
     * 0 stands for unknown; there is no separate flag.
     */
    public long value;
}
