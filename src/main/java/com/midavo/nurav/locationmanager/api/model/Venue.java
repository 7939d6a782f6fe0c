package com.midavo.nurav.locationmanager.api.model;

/**
 * A venue of the search result: its name and location.
 */
public class Venue {
    private String name;
    private Location location;

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "Venue{name=" + name + ", lat=" + location.getLat() + ", lng=" + location.getLng() + "}";
    }
}
