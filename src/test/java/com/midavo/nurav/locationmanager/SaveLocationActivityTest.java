/*
 * Drives SaveLocationActivity against the HTTP server of FoursquareStub on a free loopback port:
 * each test opens the screen with a position and a title, waits until the venue lookup has
 * finished, then checks the list and what a save writes through LocationProvider. Before each test
 * the server is built and started and its /v2 base is put in the foursquare.endpoint system
 * property; after each test the property is cleared and the server stopped at once. Saved
 * coordinates are checked scaled by one million.
 */
package com.midavo.nurav.locationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.midavo.nurav.locationmanager.db.LocationProvider;
import com.sun.net.httpserver.HttpServer;

import foursquare.FoursquareStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveLocationActivityTest {

    private HttpServer server;

    @Before
    public void startStandIn() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress().
        server = FoursquareStub.create(0);
        server.start();
        System.setProperty("foursquare.endpoint", "http://127.0.0.1:" + server.getAddress().getPort() + "/v2");
    }

    @After
    public void stopStandIn() {
        System.clearProperty("foursquare.endpoint");
        server.stop(0);
    }

    private SaveLocationActivity open(double lat, double lng, String title) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveLocationActivity_.class)
                .putExtra(SaveLocationActivity.EXTRA_LATLNG, new LatLng(lat, lng))
                .putExtra(SaveLocationActivity.EXTRA_TITLE, title);
        SaveLocationActivity activity = Robolectric.buildActivity(SaveLocationActivity_.class, intent).setup().get();
        // Ready means an adapter is set and the progress view is gone; Await idles the main looper
        // and fails with "timed out" after about 10 seconds.
        Await.until(() -> activity.list.getAdapter() != null && activity.progress.getVisibility() == View.GONE);
        return activity;
    }

    /** Saves from the action bar; the store is the process's, so other tests' rows may be there. */
    private void assertSaves(SaveLocationActivity activity, String title, double lat, double lng) {
        int before;
        try (Cursor cursor = rows(activity)) {
            before = cursor.getCount();
        }
        activity.findViewById(R.id.action_save).performClick();
        assertTrue(activity.isFinishing());
        try (Cursor cursor = rows(activity)) {
            assertEquals(before + 1, cursor.getCount());
            // rows sorts by _ID and AUTOINCREMENT ids only grow, so the last row is the one just
            // saved.
            cursor.moveToLast();
            assertEquals(title, cursor.getString(cursor.getColumnIndexOrThrow(LocationProvider.Keys.TITLE)));
            // For example 37.808673 is expected stored as 37808673.0; the 1e-3 tolerance is in
            // those scaled units.
            assertEquals(lat * 1e6, cursor.getDouble(cursor.getColumnIndexOrThrow(LocationProvider.Keys.LAT)), 1e-3);
            assertEquals(lng * 1e6, cursor.getDouble(cursor.getColumnIndexOrThrow(LocationProvider.Keys.LNG)), 1e-3);
        }
    }

    private static Cursor rows(SaveLocationActivity activity) {
        return activity.getContentResolver().query(LocationProvider.Keys.CONTENT_URI, null, null, null, LocationProvider.Keys._ID);
    }

    @Test
    public void listsNearbyVenuesAndSavesTappedOne() throws Exception {
        SaveLocationActivity activity = open(37.8024, -122.4058, "Work");
        assertEquals("Work", activity.titleText.getText().toString());
        // Expects exactly two venues of venues.tsv within 1000 m of this point, nearest first.
        assertEquals(2, activity.list.getCount());
        assertEquals("Coit Tower", activity.list.getItemAtPosition(0));
        assertEquals("Pier 39", activity.list.getItemAtPosition(1));

        // The test expects a tapped venue to replace the title and its position, not the opened
        // one, to be saved.
        shadowOf(activity.list).performItemClick(1);
        assertEquals("Pier 39", activity.titleText.getText().toString());
        assertSaves(activity, "Pier 39", 37.808673, -122.409821);
    }

    @Test
    public void withNoVenueNearShowsEmptyViewAndSavesGivenPosition() throws Exception {
        SaveLocationActivity activity = open(10.5, 20.25, "Nowhere");
        assertEquals(0, activity.list.getCount());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertSaves(activity, "Nowhere", 10.5, 20.25);
    }

    @Test
    public void failedLookupListsNoneAndSavesGivenPosition() throws Exception {
        // Paths under /none match no context of the server, which answers 404; the screen should
        // still show the empty view and save the opened position.
        System.setProperty("foursquare.endpoint", "http://127.0.0.1:" + server.getAddress().getPort() + "/none");
        SaveLocationActivity activity = open(10.5, 20.25, "Nowhere");
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertSaves(activity, "Nowhere", 10.5, 20.25);
    }

    @Test
    public void withoutPositionOrVenueSaveKeepsScreenOpen() {
        // No extras: with neither a position nor a chosen venue, save must leave the activity
        // open.
        SaveLocationActivity activity = Robolectric.buildActivity(SaveLocationActivity_.class).setup().get();
        activity.findViewById(R.id.action_save).performClick();
        assertFalse(activity.isFinishing());
    }
}
