/*
 * SQLite store for weather cache entities, one row per location, request and provider id. A
 * singleton is opened by init, or lazily and without a context by geti, and init closes any
 * previous one. insertAll writes entities in one transaction and replaces rows with the same key;
 * deleteAll and load address rows by that key. Every data method is synchronized on the holder. A
 * null provider id maps to the empty string both when writing and when querying, because the
 * column is NOT NULL.
 */
package yo.lib.model.weather.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import rs.lib.RsError;

/**
 * The weather cache database over Android's SQLite; an empty provider id stands for none.
 */
public class WeatherDatabaseHolder extends SQLiteOpenHelper {
    private static final String TABLE = "weather_cache";
    private static WeatherDatabaseHolder ourInstance;

    /** Opens the database of the context (each app start); without a context it lives in memory. */
    public static synchronized void init(Context context) {
        // Closes the previous instance before replacing it, so its connection is not left open.
        if (ourInstance != null) ourInstance.close();
        ourInstance = new WeatherDatabaseHolder(context);
    }

    public static synchronized WeatherDatabaseHolder geti() {
        if (ourInstance == null) init(null);
        return ourInstance;
    }

    private WeatherDatabaseHolder(Context context) {
        // SQLiteOpenHelper with a null name uses an in-memory database; the schema version is 1.
        super(context, context == null ? null : "weather.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The three ids form the primary key that insertWithOnConflict replaces on.
        db.execSQL("CREATE TABLE " + TABLE + " (location_id TEXT NOT NULL, request_id TEXT NOT NULL, provider_id TEXT NOT NULL,"
                + " weather TEXT, error_id TEXT, error_message TEXT, download_time INTEGER, successful_download_time INTEGER,"
                + " expire_age_sec INTEGER, station_id TEXT, PRIMARY KEY (location_id, request_id, provider_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all cached rows and recreates the table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void insertAll(WeatherCacheEntity... entities) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction: either all entities are written or, if an exception is thrown, none
        // are.
        db.beginTransaction();
        try {
            for (WeatherCacheEntity e : entities) {
                ContentValues v = new ContentValues();
                v.put("location_id", e.getLocationId());
                v.put("request_id", e.getRequestId());
                // Empty string for null, matching how deleteAll and load query.
                v.put("provider_id", e.getProviderId() == null ? "" : e.getProviderId());
                // A null model, or a model without JSON, stores NULL weather.
                v.put("weather", EntityTypeConverter.weatherModelToString(e.getWeatherModel()));
                v.put("error_id", e.getError() == null ? null : e.getError().getId());
                v.put("error_message", e.getError() == null ? null : e.getError().getMessage());
                v.put("download_time", e.getDownloadTime());
                v.put("successful_download_time", e.getSuccessfulDownloadTimeAsDate());
                v.put("expire_age_sec", e.getExpireAgeSec());
                v.put("station_id", e.getStationId());
                // Replaces on key conflict, so inserting an entity again overwrites its row.
                db.insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteAll(WeatherCacheEntity... entities) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes run one at a time, without a transaction.
        for (WeatherCacheEntity e : entities) {
            db.delete(TABLE, "location_id = ? AND request_id = ? AND provider_id = ?",
                    new String[]{e.getLocationId(), e.getRequestId(), e.getProviderId() == null ? "" : e.getProviderId()});
        }
    }

    /** Returns the stored entity or null. */
    public synchronized WeatherCacheEntity load(String locationId, String requestId, String providerId) {
        Cursor c = getReadableDatabase().query(TABLE, null, "location_id = ? AND request_id = ? AND provider_id = ?",
                new String[]{locationId, requestId, providerId == null ? "" : providerId}, null, null, null);
        try {
            if (!c.moveToFirst()) return null;
            // The entity keeps the providerId argument as given, null included, not the stored
            // empty string.
            WeatherCacheEntity e = new WeatherCacheEntity(locationId, requestId, providerId);
            // Unparsable stored text gives a null model.
            e.setWeatherModel(EntityTypeConverter.stringToWeatherModel(requestId, c.getString(c.getColumnIndex("weather"))));
            String errorId = c.getString(c.getColumnIndex("error_id"));
            // An error is restored only when an id was stored; a message without an id is dropped.
            if (errorId != null) e.setError(new RsError(errorId, c.getString(c.getColumnIndex("error_message"))));
            e.setDownloadTime(c.getLong(c.getColumnIndex("download_time")));
            e.setSuccessfulDownloadTime(c.getLong(c.getColumnIndex("successful_download_time")));
            e.setExpireAgeSec(c.getInt(c.getColumnIndex("expire_age_sec")));
            e.setStationId(c.getString(c.getColumnIndex("station_id")));
            return e;
        } finally {
            // Closed in finally, so the cursor is released on the null return as well.
            c.close();
        }
    }
}
