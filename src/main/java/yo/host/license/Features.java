package yo.host.license;

import java.util.HashMap;
import java.util.Map;

/**
 * Feature switches of this build, from a local map.
 */
public class Features {
    private final Map<String, Boolean> myMap = new HashMap<>();

    public Features() {
        myMap.put("photo_landscape_magic_parallax", true);
    }

    /**
     * An id not in the map, or mapped to null, counts as switched off.
     */
    public boolean isEnabled(String id) {
        return Boolean.TRUE.equals(myMap.get(id));
    }
}
