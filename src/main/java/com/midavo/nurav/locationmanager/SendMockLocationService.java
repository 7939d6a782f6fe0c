package com.midavo.nurav.locationmanager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Connects to the fused location provider and injects one fixed position at a set interval until
 * stopped, posting status codes over a local broadcast.
 */
public class SendMockLocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    private static final float DEFAULT_ACCURACY = 3.0f;
    private LocalBroadcastManager mLocalBroadcastManager;
    HandlerThread mWorkThread;
    private Looper mUpdateLooper;
    private UpdateHandler mUpdateHandler;
    private TestLocation[] mLocationArray;
    GoogleApiClient mGoogleApiClient;
    private String mTestRequest;
    private int mPauseInterval;
    private int mInjectionInterval;
    private double mLatitude;
    private double mLongitude;
    private volatile boolean mTestStarted;


    /**
     * Clearing mTestStarted ends the injection loop after its current sleep. Mock mode is switched
     * off before a connected client disconnects.
     */
    void stopTest() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.setMockMode(
                    mGoogleApiClient,
                    false);

        }

        mTestStarted = false;

        removeNotification(); // Remove any yo-yo notifications

        if (mGoogleApiClient != null) {

            // Disconnect the location client
            mGoogleApiClient.disconnect();
        }

        // Code 3 tells listeners the test is complete; the handler sends the same code when its
        // loop ends.
        sendBroadcastMessage(3, 0);

        // Stop the service. This will trigger a call to onDestroy().
        SendMockLocationService.this.stopSelf();
    }

    @Override
    public void onCreate() {
        // The accuracy and longitude arrays must be at least as long as the latitude array.
        mLocationArray = buildTestLocationArray(LocationUtils.WAYPOINTS_LAT,
                LocationUtils.WAYPOINTS_LNG, LocationUtils.WAYPOINTS_ACCURACY);
        // Instantiate a Local Broadcast Manager.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Start the worker thread.
        mWorkThread = new HandlerThread("UpdateThread", Process.THREAD_PRIORITY_BACKGROUND);
        mWorkThread.start();

        // Get the Looper from the worker thread.
        mUpdateLooper = mWorkThread.getLooper();

        // Create a Handler that uses the worker thread's Looper.
        mUpdateHandler = new UpdateHandler(mUpdateLooper);

        mTestStarted = false;
    }

    @Override
    public void onDestroy() {
        // A running loop ends after its current interval, then the worker thread quits.
        mWorkThread.quit();
        super.onDestroy();
    }

    /*
     * Post an ongoing notification to the user. Clicking it stops the test.
     */
    private void postNotification(String contentText) {

        // Obtain NotificationManager system service in order to show the
        // notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        String contentTitle = getString(R.string.app_name);


        // Creates an Intent that sends the stop action to this service if the user clicks the
        // notification
        Intent stopService = new Intent(SendMockLocationService.this, SendMockLocationService.class);
        // Must match the stop action checked in onStartCommand, or tapping the notification does
        // nothing.
        stopService.setAction("com.midavo.nurav.locationmanager.ACTION_STOP_TEST");

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for request code 0 with this
        // one.
        PendingIntent pendingIntent = PendingIntent.getService(this,
                0, stopService,  PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(contentTitle).setContentText(contentText);


            // Uses id 0; removeNotification cancels all notifications, including this one.
            notificationManager.notify(0, builder.build());
    }

    /**
     * Cancel all notifications posted by the service.
     */
    private void removeNotification() {

        // Obtain a handle to the system Notification Manager
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancel the persistent notification.
        notificationManager.cancelAll();
    }
    @Override
    public IBinder onBind(Intent inputIntent) {
        return null;
    }

    @Override
    public int onStartCommand( Intent startIntent, int startFlags, int startID){

        /*
          * Test if startIntent is null. This happens when Android restarts the
          * service after it has been killed. If so, do nothing, to
          * avoid throwing a NullPointerException when the Intent is tested.
          */
        if (startIntent==null){
            // A restart after the process is killed carries no intent, so no test resumes on its
            // own.
            return START_STICKY;
        }
        if (null != startIntent.getAction()) {

            // Always make sure we have a pointer to the most recent intent
            mTestRequest = startIntent.getAction();

            if (TextUtils.equals(mTestRequest, "com.midavo.nurav.locationmanager.ACTION_START_ONCE") ||
                    TextUtils.equals(mTestRequest, "com.midavo.nurav.locationmanager.ACTION_START_CONTINUOUS")) {

                // A start during a run is refused with code -2 and keeps the run's client and
                // values.
                if (mTestStarted) {
                    sendBroadcastMessage(-2, 0);
                    return START_STICKY;
                }

                // Defaults: a 2 second pause before the first injection and 1 second between
                // injections. Latitude and longitude default to 0.
                mPauseInterval = startIntent.getIntExtra("com.midavo.nurav.locationmanager.EXTRA_PAUSE_VALUE", 2);
                mInjectionInterval = startIntent.getIntExtra("com.midavo.nurav.locationmanager.EXTRA_SEND_INTERVAL", 1);

                mLatitude = startIntent.getDoubleExtra("com.midavo.nurav.locationmanager.EXTRA_LAT", 0);
                mLongitude = startIntent.getDoubleExtra("com.midavo.nurav.locationmanager.EXTRA_LNG", 0);

                postNotification(getString(R.string.notification_content_test_start));

                // The test starts only after this client connects, in onConnected.
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                mGoogleApiClient.connect();
            }  else if (TextUtils.equals(mTestRequest, "com.midavo.nurav.locationmanager.ACTION_STOP_TEST")) {
                Toast.makeText(this, getString(R.string.mock_stopped), Toast.LENGTH_SHORT).show();
                // Code -3 announces a user stop; stopTest then sends code 3.
                sendBroadcastMessage(-3, 0);

                Intent intent = new Intent(this, LocationListActivity_.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                // Stop the test
                stopTest();
            }

        }
        // Tell the system to restart the service if it's killed.
        return START_STICKY;
    }

    private TestLocation[] buildTestLocationArray(double[] lat_array, double[] lng_array,
                                                  float[] accuracy_array) {
        TestLocation[] location_array = new TestLocation[lat_array.length];

        for(int index=0; index<lat_array.length; index++) {
            location_array[index] = new TestLocation(
                    Integer.toString(index), lat_array[index],
                    lng_array[index], accuracy_array[index]);
        }

        return location_array;
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Code -1 passes the connection error code as the second value.
        sendBroadcastMessage(-1,
                connectionResult.getErrorCode());
        removeNotification();
        stopSelf();
    }

    private void sendBroadcastMessage(int action, int reason) {
        Intent intent = new Intent("com.midavo.nurav.locationmanager.ACTION_SERVICE_MESSAGE");
        intent.putExtra("com.midavo.nurav.locationmanager.KEY_EXTRA_CODE1", action);
        intent.putExtra("com.midavo.nurav.locationmanager.KEY_EXTRA_CODE2", reason);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        sendBroadcastMessage(1, 0);

        // A start still connecting when a run began is refused here too: the running test keeps the
        // update handler's thread busy, so its start would queue behind it.
        if (mTestStarted) {
            sendBroadcastMessage(-2, 0);
            return;
        }

            // Post a message to the update handler
            mUpdateLooper = mWorkThread.getLooper();
            mUpdateHandler = new UpdateHandler(mUpdateLooper);
            Message startMessage = mUpdateHandler.obtainMessage();
            startMessage.obj = new TestParam(mTestRequest, mPauseInterval, mInjectionInterval);

            mUpdateHandler.sendMessage(startMessage);

    }

    @Override
    public void onConnectionSuspended(int i) {
        // Suspension is reported with codes 0 and -3 only while a test is running.
        if (mTestStarted) {
            sendBroadcastMessage(0,
                    -3);
        }
    }

    /**
     * Parameters of a test run passed to the update handler.
     */
    private class TestParam {
        public final String TestAction;
        public final int TestPause;
        public final int InjectionPause;

        public TestParam(String action, int testPause, int injectionPause) {
            TestAction = action;
            TestPause = testPause;
            InjectionPause = injectionPause;
        }
    }

    /**
     * Repeatedly injects the mock location while the test runs.
     */
    public class UpdateHandler extends Handler{

        public UpdateHandler(Looper looper){
            super(looper);
        }

            @Override
        public void handleMessage(Message message) {

            Location mockLocation = new Location("fused");
            long elapsedTimeNanos = 0L;

            // Get the current test time interval
            TestParam testParams = (TestParam) message.obj;
            int pauseInterval = testParams.TestPause;
            int injectionInterval = testParams.InjectionPause;


                // A start message handled while a run is marked active is refused with code -2.
                if (!mTestStarted) {
                mTestStarted = true;

                // Set the location client to mock mode.
                LocationServices.FusedLocationApi.setMockMode(
                        mGoogleApiClient,
                        true);
                // Remove any yo-yo notifications
                removeNotification();

                // Re-post the notification.
                postNotification(getString(R.string.notification_content_test_running));

                /*
                 * Wait the specified interval to give the location client time to get
                 * ready for the first location.
                  */
                try {
                    // Interruption ends the handler here, before any location is injected.
                    Thread.sleep(pauseInterval * 1000);
                } catch (InterruptedException interruptedException) {
                    return;
                }

                // set the initial elapsed time (SystemClock)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // elapsedRealtimeNanos exists only from API 17; on older devices the value
                    // stays 0 and is never set on the location.
                    elapsedTimeNanos = SystemClock.elapsedRealtimeNanos();
                }

                // Set the initial time 'now'
                long timeNow = System.currentTimeMillis();

                // A do-while, so at least one location is injected even if the test was stopped
                // during the initial pause.
                do {

                    // "Time" the location was taken (mills since Epoch)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        mockLocation.setElapsedRealtimeNanos(elapsedTimeNanos);
                    }

                    mockLocation.setTime(timeNow);

                    // Apply the current accuracy to the mock location
                    mockLocation.setAccuracy(DEFAULT_ACCURACY);

                    mockLocation.setLatitude(mLatitude);
                    mockLocation.setLongitude(mLongitude);

                    // Put the test location into the location client.
                    try {
                        // Any exception here is printed and the loop keeps going, so one failed
                        // injection does not end the test.
                        LocationServices.FusedLocationApi.setMockLocation(mGoogleApiClient, mockLocation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Wait for the current test interval before cycling again
                    try {
                        Thread.sleep(injectionInterval * 1000);
                    } catch (InterruptedException e) {

                        // Don't continue the loop if the thread is interrupted
                        return;
                    }

                    // Generate the next elapsed time, easy in nanoseconds
                    elapsedTimeNanos += 1000000000L * injectionInterval;
                    // Generate the next timestamp
                    timeNow += 1000L * injectionInterval;

                } while (mTestStarted);

                // Mock mode is turned off only while the client is still connected.
                if (mGoogleApiClient != null) {

                    if (mGoogleApiClient.isConnected()) {
                        // Turn off mock mode
                        LocationServices.FusedLocationApi.setMockMode(
                                mGoogleApiClient,
                                false);
                    }
                }
                /*
                 * The loop has ended because the test was stopped.
                 */
                mTestStarted = false;

                // Remove the yo-yo notification
                removeNotification();

                mGoogleApiClient.disconnect();

                // Tell the main activity that the test is complete.
                sendBroadcastMessage(3, 0);

                // Stop the service. This triggers a call to onDestroy().
                stopSelf();
            } else {

                sendBroadcastMessage(-2, 0);

            }
         }
    }

}
