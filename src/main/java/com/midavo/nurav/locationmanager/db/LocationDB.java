/*
 * Creates and holds the SQLite database of saved places, with one shared helper per process. get()
 * builds the helper lazily on the application context, so the Context passed in is not kept;
 * LocationProvider goes through it for both reads and inserts. onCreate defines the locations
 * table with the column names of LocationProvider.Keys, and insert writes a row, then notifies the
 * given uri.
 */
package com.midavo.nurav.locationmanager.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's SQLite store of saved places, one for the process.
 */
public class LocationDB extends SQLiteOpenHelper {

    static final String TABLE = "locations";
    private static final int VERSION = 1;
    private static LocationDB sInstance;

    private final Context mContext;

    private LocationDB(Context context) {
        super(context, "locations.db", null, VERSION);
        mContext = context;
    }

    public static synchronized LocationDB get(Context context) {
        if (sInstance == null) {
            sInstance = new LocationDB(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + LocationProvider.Keys._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + LocationProvider.Keys.TITLE + " TEXT, "
                + LocationProvider.Keys.LAT + " REAL, "
                + LocationProvider.Keys.LNG + " REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Writes one row and tells the observers of uri.
     */
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert gives -1 when the write fails; the notification is still sent and
        // the returned uri then ends in -1.
        long id = getWritableDatabase().insert(TABLE, null, values);
        mContext.getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }
}
