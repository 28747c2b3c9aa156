package yo.lib.model.location.database;

import android.content.Context;

public class LocationDatabaseHolder {
    private static LocationDatabaseHolder ourInstance;
    private final LocationDatabase myDatabase;

    private LocationDatabaseHolder(Context context) {
        myDatabase = new LocationDatabase(context);
    }

    /** Without init the database lives in memory. */
    public static synchronized void init(Context context) {
        if (ourInstance == null) ourInstance = new LocationDatabaseHolder(context);
    }

    public static synchronized LocationDatabaseHolder geti() {
        if (ourInstance == null) init(null);
        return ourInstance;
    }

    public LocationDatabase getDatabase() {
        return myDatabase;
    }
}
