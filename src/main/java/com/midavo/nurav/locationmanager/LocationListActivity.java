/*
 * Lists every saved place by title in a bare ListView and, on a tap, asks SendMockLocationService
 * to start with that place's position. onCreate gives the adapter no cursor yet; onResume queries
 * LocationProvider on each resume and swaps the new cursor in, so places saved while the screen
 * was hidden appear on return. onItemClick reads latitude and longitude from the tapped row of
 * that cursor and sends them in degrees.
 */
package com.midavo.nurav.locationmanager;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midavo.nurav.locationmanager.db.LocationProvider;

import org.androidannotations.annotations.EActivity;

/**
 * The launcher: lists the saved places; a tap mocks the tapped place.
 */
@EActivity
public class LocationListActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{LocationProvider.Keys.TITLE}, new int[]{android.R.id.text1}, 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // changeCursor closes the previous cursor, so each resume replaces it rather than leaving
        // it open; rows come in no set order.
        adapter.changeCursor(getContentResolver().query(LocationProvider.Keys.CONTENT_URI,
                null, null, null, null));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem gives the adapter's cursor moved to the tapped row; a stored 48858000 is sent as
        // 48.858.
        Cursor cursor = (Cursor) adapter.getItem(position);
        // Places are saved scaled by one million.
        Intent intent = new Intent(this, SendMockLocationService.class)
                .setAction("com.midavo.nurav.locationmanager.ACTION_START_CONTINUOUS")
                .putExtra("com.midavo.nurav.locationmanager.EXTRA_LAT",
                        cursor.getDouble(cursor.getColumnIndexOrThrow(LocationProvider.Keys.LAT)) / 1e6)
                .putExtra("com.midavo.nurav.locationmanager.EXTRA_LNG",
                        cursor.getDouble(cursor.getColumnIndexOrThrow(LocationProvider.Keys.LNG)) / 1e6);
        startService(intent);
    }
}
