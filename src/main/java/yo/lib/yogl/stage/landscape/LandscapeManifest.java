package yo.lib.yogl.stage.landscape;

/**
 * The description a landscape carries: its name and type ("picture" for a photo landscape, "classic" for a
 * bundled drawn one).
 */
public class LandscapeManifest {
    public static final String TYPE_PICTURE = "picture";
    public static final String TYPE_CLASSIC = "classic";

    private final String myName;
    private final String myType;

    /**
     * Either value may be null when read from JSON that lacks it.
     */
    public LandscapeManifest(String name, String type) {
        myName = name;
        myType = type;
    }

    public String getName() {
        return myName;
    }

    public String getType() {
        return myType;
    }
}
