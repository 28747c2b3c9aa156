/*
 * A process-wide holder of the location database that can be reopened for a context.
 */
package yo.lib.model.location.database;

import android.content.Context;

public class LocationDatabaseHolder {
    private static LocationDatabaseHolder ourInstance;
    private final LocationDatabase myDatabase;

    private LocationDatabaseHolder(Context context) {
        myDatabase = new LocationDatabase(context);
    }

    /** Opens the database of the context (each app start); without init it lives in memory. */
    public static synchronized void init(Context context) {
        // Closes the previous database before replacing it.
        if (ourInstance != null) ourInstance.myDatabase.close();
        ourInstance = new LocationDatabaseHolder(context);
    }

    public static synchronized LocationDatabaseHolder geti() {
        // Without init, the first call creates an in-memory database.
        if (ourInstance == null) init(null);
        return ourInstance;
    }

    public LocationDatabase getDatabase() {
        return myDatabase;
    }
}
