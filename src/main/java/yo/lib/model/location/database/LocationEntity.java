package yo.lib.model.location.database;

import yo.lib.model.location.LocationInfo;

/**
 * A row of the location database: the id and the location info (stored as its JSON).
 */
public class LocationEntity {
    /**
     * Primary key; inserting an existing id replaces that row.
     */
    public String locationId;
    public LocationInfo locationInfo;
    /** Not stored. */
    public transient boolean savePending;
}
