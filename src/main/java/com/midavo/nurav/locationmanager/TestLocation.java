package com.midavo.nurav.locationmanager;

/**
 * One waypoint of a mock location test: an id, a position and its accuracy in meters.
 */
public class TestLocation {
    public final String Id;
    public final double Latitude;
    public final double Longitude;
    public final float Accuracy;

    public TestLocation(String id, double latitude, double longitude, float accuracy) {
        Id = id;
        Latitude = latitude;
        Longitude = longitude;
        Accuracy = accuracy;
    }
}
