/*
 * Two fixed LocationInfo objects built from inline server-style JSON when the class loads, so they
 * are available without any download.
 */
package yo.lib.model.location;

import org.json.JSONObject;

/**
 * Built-in locations that are always known.
 */
public class LocationConstants {
    public static final LocationInfo OXFORD_INFO = create("{id:'gn:2640729', name:'Oxford', path:'2635167/6269131/2640729', latitude:'51.75', longitude:'-1.26',"
            + " e_time_zone:'0:00', season_map:'02.15:naked/04.01:spring/06.01:summer/09.15:autumn/11.01:naked/12.15:winter', icao:'EGTK'}");
    public static final LocationInfo SPB_INFO = create("{id:'gn:498817', name:'Saint Petersburg', path:'2017370/536203/498817', latitude:'59.94', longitude:'30.31',"
            + " e_time_zone:'3:00', season_map:'03.25:naked/04.25:spring/06.01:summer/09.01:autumn/10.20:naked/11.20:winter', icao:'ULLI'}");

    /**
     * Parse errors are rethrown unchecked; thrown during static initialisation, they make the
     * class fail to load.
     */
    private static LocationInfo create(String serverJson) {
        try {
            return new LocationInfo(new ServerLocationInfo(new JSONObject(serverJson)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
