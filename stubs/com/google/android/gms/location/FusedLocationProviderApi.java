// Stand-in for Google Play services' fused location provider. It keeps mock mode and the last
// injected location, and gives that location back while mock mode is on, as the real provider
// does; it has no real positions to give. Like the real one, it refuses to change mock mode or
// inject through a client that isn't connected.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    private volatile boolean mMockMode;
    private volatile Location mMockLocation;

    FusedLocationProviderApi() {
    }

    public void setMockMode(GoogleApiClient client, boolean isMockMode) {
        connected(client);
        mMockMode = isMockMode;
        if (!isMockMode) {
            mMockLocation = null;
        }
    }

    public void setMockLocation(GoogleApiClient client, Location mockLocation) {
        connected(client);
        mMockLocation = new Location(mockLocation);
    }

    private static void connected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public Location getLastLocation(GoogleApiClient client) {
        return mMockMode ? mMockLocation : null;
    }
}
