/*
 * Checks SendMockLocationService through the status broadcasts it sends and through the stubbed
 * fused location API: starting a test mocks the given position, a second start is refused, a stop
 * reports and turns mock mode off, and a failed connection reports its error code. Each broadcast
 * is recorded as a pair of CODE1 and CODE2, with 99 for a missing extra. The service is only
 * created, not started, so each test calls onStartCommand itself with its own start ids.
 */
package com.midavo.nurav.locationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendMockLocationServiceTest {

    private static final String PREFIX = "com.midavo.nurav.locationmanager.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<List<Integer>> messages = new ArrayList<>();
    private SendMockLocationService service;

    @Before
    public void listen() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(Arrays.asList(intent.getIntExtra(PREFIX + "KEY_EXTRA_CODE1", 99),
                        intent.getIntExtra(PREFIX + "KEY_EXTRA_CODE2", 99)));
            }
        }, new IntentFilter(PREFIX + "ACTION_SERVICE_MESSAGE"));
        service = Robolectric.buildService(SendMockLocationService.class).create().get();
    }

    private Location lastLocation() {
        // The stub gives a location only while mock mode is on, so null means no mock is active.
        return LocationServices.FusedLocationApi.getLastLocation(service.mGoogleApiClient);
    }

    @Test
    public void mocksPlaceUntilStoppedFromNotification() throws Exception {
        Intent start = new Intent(app, SendMockLocationService.class)
                .setAction(PREFIX + "ACTION_START_CONTINUOUS")
                .putExtra(PREFIX + "EXTRA_LAT", 48.858)
                .putExtra(PREFIX + "EXTRA_LNG", 2.2945)
                .putExtra(PREFIX + "EXTRA_PAUSE_VALUE", 0);
        service.onStartCommand(start, 0, 1);
        // Waits for the client's posted connect to run on the main looper and the first mock
        // location to be injected.
        Await.until(() -> lastLocation() != null);
        assertEquals(Arrays.asList(1, 0), messages.get(0));
        assertEquals(48.858, lastLocation().getLatitude(), 1e-9);
        assertEquals(2.2945, lastLocation().getLongitude(), 1e-9);

        // A second start is refused and keeps the running test's client.
        GoogleApiClient client = service.mGoogleApiClient;
        service.onStartCommand(start, 0, 2);
        Await.until(() -> messages.size() == 2);
        assertEquals(Arrays.asList(-2, 0), messages.get(1));
        assertSame(client, service.mGoogleApiClient);

        service.onStartCommand(new Intent(PREFIX + "ACTION_STOP_TEST"), 0, 3);
        // The update loop ends after its current interval and reports 3 once more.
        Await.until(() -> messages.size() == 5);
        assertEquals(Arrays.asList(Arrays.asList(-3, 0), Arrays.asList(3, 0), Arrays.asList(3, 0)),
                messages.subList(2, 5));
        // Mock mode was turned off, which in the stub also drops the injected location.
        assertNull(lastLocation());
        // Stopping should start LocationListActivity_ and leave no notification behind.
        assertEquals(LocationListActivity_.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
    }

    @Test
    public void failedConnectionReportsItsErrorCode() throws Exception {
        // Called directly, since the stub client never reports a failure itself; the result's code
        // should arrive as CODE2.
        service.onConnectionFailed(new ConnectionResult(7));
        Await.until(() -> messages.size() == 1);
        assertEquals(Arrays.asList(-1, 7), messages.get(0));
    }

    @Test
    public void stopWhileConnectingEndsWithoutTest() {
        // Neither extra is given, and the stop comes straight after the start, before idle() runs
        // the main looper; the expected messages hold no 1, so no test began.
        service.onStartCommand(new Intent(PREFIX + "ACTION_START_CONTINUOUS"), 0, 1);
        service.onStartCommand(new Intent(PREFIX + "ACTION_STOP_TEST"), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Arrays.asList(-3, 0), Arrays.asList(3, 0)), messages);
    }
}
