/*
 * Opens the location database through SQLiteOpenHelper and creates or recreates its single table;
 * it owns the one LocationDao.
 */
package yo.lib.model.location.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The location database over Android's SQLite; without a context it lives in memory.
 */
public class LocationDatabase extends SQLiteOpenHelper {
    private final LocationDao myDao = new LocationDao(this);

    LocationDatabase(Context context) {
        // A null name makes SQLiteOpenHelper keep the database in memory.
        super(context, context == null ? null : "locations.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + LocationDao.TABLE + " (location_id TEXT PRIMARY KEY NOT NULL, info TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored location and starts with an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + LocationDao.TABLE);
        onCreate(db);
    }

    public LocationDao locationDao() {
        return myDao;
    }
}
