/*
 * Four waypoints as equal-length parallel arrays, where index i of each gives one point's
 * latitude, longitude and accuracy; no instances can be made.
 */
package com.midavo.nurav.locationmanager;

/**
 * Waypoints that SendMockLocationService builds its TestLocation array from.
 */
public final class LocationUtils {

    public static final double[] WAYPOINTS_LAT = {37.377166, 37.380866, 37.381224, 37.382008};

    public static final double[] WAYPOINTS_LNG = {-122.086966, -122.086945, -122.085499, -122.084624};

    public static final float[] WAYPOINTS_ACCURACY = {3.0f, 3.12f, 3.5f, 3.7f};

    private LocationUtils() {
    }
}
