package yo.lib.model.location;

/**
 * Location ids: the normalized form is "gn:" followed by the geonames number.
 */
public class LocationUtil {

    /** "123" and "gn:123" give "gn:123"; anything else gives null. */
    public static String normalizeId(String id) {
        // "12a" and "" give null. Character.isDigit also accepts non-ASCII digits.
        String number = idToNumber(id);
        if (number == null || number.isEmpty()) return null;
        for (int i = 0; i < number.length(); i++) {
            if (!Character.isDigit(number.charAt(i))) return null;
        }
        return "gn:" + number;
    }

    /** "gn:123" gives "123". */
    public static String idToNumber(String id) {
        if (id == null) return null;
        // Only a leading "gn:" is stripped. Any other text comes back unchanged.
        return id.startsWith("gn:") ? id.substring(3) : id;
    }
}
