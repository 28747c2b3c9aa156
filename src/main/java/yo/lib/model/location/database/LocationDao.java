/*
 * Plain SQLite access to the location table, keyed by location_id with the info as JSON text.
 * Reads turn each row into a LocationEntity; writes serialize LocationInfo back to JSON. Rows are
 * replaced whole, never updated field by field.
 */
package yo.lib.model.location.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import yo.lib.model.location.LocationInfo;

/**
 * Reads and writes the "location" table. A row whose info can't be read gets a null locationInfo.
 */
public class LocationDao {
    static final String TABLE = "location";
    private final LocationDatabase myDatabase;

    /**
     * Package-private; LocationDatabase creates the one instance it hands out.
     */
    LocationDao(LocationDatabase database) {
        myDatabase = database;
    }

    public int getCount() {
        Cursor c = myDatabase.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            // An empty result gives 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public List<LocationEntity> getAll() {
        List<LocationEntity> result = new ArrayList<>();
        // No order is requested, so rows come back in whatever order SQLite returns.
        Cursor c = myDatabase.getReadableDatabase().query(TABLE, new String[]{"location_id", "info"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                LocationEntity entity = new LocationEntity();
                entity.locationId = c.getString(0);
                entity.locationInfo = readInfo(c.getString(1));
                result.add(entity);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Returns null for a null column, for text that is not JSON, and when readJson reports it
     * could not read the node, so one bad row never fails getAll.
     */
    private static LocationInfo readInfo(String text) {
        if (text == null) return null;
        try {
            LocationInfo info = new LocationInfo(null);
            return info.readJson(new JSONObject(text)) ? info : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void insertAll(LocationEntity... entities) {
        SQLiteDatabase db = myDatabase.getWritableDatabase();
        // All the entities are written or none: an exception skips setTransactionSuccessful and
        // endTransaction rolls back.
        db.beginTransaction();
        try {
            for (LocationEntity entity : entities) {
                ContentValues values = new ContentValues();
                values.put("location_id", entity.locationId);
                values.put("info", entity.locationInfo == null ? null : entity.locationInfo.writeJson().toString());
                // An existing row with the same location_id is replaced, so inserting works as
                // saving.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each delete runs on its own, outside a transaction; an id without a row deletes nothing.
     */
    public void deleteAll(LocationEntity... entities) {
        SQLiteDatabase db = myDatabase.getWritableDatabase();
        for (LocationEntity entity : entities) {
            db.delete(TABLE, "location_id = ?", new String[]{entity.locationId});
        }
    }
}
