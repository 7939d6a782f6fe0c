/*
 * Exposes the places table to ContentResolver callers at Keys.CONTENT_URI, with Keys naming the
 * columns that LocationDB creates and the list screen reads. query hands projection, selection and
 * sort order straight to the table and tags the cursor with the requested uri; insert goes to
 * LocationDB, whose notifyChange on that same uri reaches such cursors.
 */
package com.midavo.nurav.locationmanager.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Serves the saved places of LocationDB.
 */
public class LocationProvider extends ContentProvider {

    public static final class Keys implements BaseColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://com.midavo.nurav.locationmanager/locations");
        public static final String TITLE = "title";
        public static final String LAT = "lat";
        public static final String LNG = "lng";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The uri does not pick rows: any uri reads the whole table, filtered only by selection.
        Cursor cursor = LocationDB.get(getContext()).getReadableDatabase()
                .query(LocationDB.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the uri lets the notifyChange in LocationDB.insert mark this cursor as
        // changed when a row is added under the same uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return LocationDB.get(getContext()).insert(uri, values);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
