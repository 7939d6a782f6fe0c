/*
 * Checks on LocationListActivity that a place inserted while the screen is stopped shows up once
 * it resumes, and that tapping it starts SendMockLocationService with the start action and the
 * place's position in degrees. The row count is compared with the count at launch, so rows already
 * in the store don't matter.
 */
package com.midavo.nurav.locationmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.midavo.nurav.locationmanager.db.LocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocationListActivityTest {

    @Test
    public void listsPlaceSavedMeanwhileAndTapMocksIt() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LocationListActivity_> controller =
                Robolectric.buildActivity(LocationListActivity_.class).setup();
        // The activity's content view is the ListView itself, so it is the content frame's first
        // child.
        ListView list = (ListView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        int before = list.getCount();

        controller.pause().stop();
        ContentValues values = new ContentValues();
        values.put(LocationProvider.Keys.TITLE, "Home");
        // Stored scaled by one million: 48.858e6 should come back from the tap as 48.858, checked
        // within 1e-9.
        values.put(LocationProvider.Keys.LAT, 48.858e6);
        values.put(LocationProvider.Keys.LNG, 2.2945e6);
        app.getContentResolver().insert(LocationProvider.Keys.CONTENT_URI, values);
        // restart and resume run onResume again, which queries the provider afresh, so the new row
        // should now be counted.
        controller.restart().resume();
        assertEquals(before + 1, list.getCount());

        shadowOf(list).clickFirstItemContainingText("Home");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SendMockLocationService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.midavo.nurav.locationmanager.ACTION_START_CONTINUOUS", started.getAction());
        assertEquals(48.858, started.getDoubleExtra("com.midavo.nurav.locationmanager.EXTRA_LAT", 0), 1e-9);
        assertEquals(2.2945, started.getDoubleExtra("com.midavo.nurav.locationmanager.EXTRA_LNG", 0), 1e-9);
    }
}
