// Stand-in for Google Play services' fused location provider. It keeps mock mode and the last
// injected location, and gives that location back while mock mode is on, as the real provider
// does; it has no real positions to give.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    private volatile boolean mMockMode;
    private volatile Location mMockLocation;

    FusedLocationProviderApi() {
    }

    public void setMockMode(GoogleApiClient client, boolean isMockMode) {
        mMockMode = isMockMode;
        if (!isMockMode) {
            mMockLocation = null;
        }
    }

    public void setMockLocation(GoogleApiClient client, Location mockLocation) {
        mMockLocation = new Location(mockLocation);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return mMockMode ? mMockLocation : null;
    }
}
