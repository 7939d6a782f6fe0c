package com.midavo.nurav.locationmanager.api;

import com.midavo.nurav.locationmanager.api.model.VenuesResponse;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The Foursquare venues search, as Retrofit calls it.
 */
public interface FoursquareService {

    /**
     * Venues near ll, a "lat,lng" value.
     */
    @GET("/venues/search")
    VenuesResponse getVenues(@Query("ll") String ll);
}
