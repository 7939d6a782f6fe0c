package com.midavo.nurav.locationmanager.api.model;

import java.util.ArrayList;

/**
 * The body of a venues search: {"response": {"venues": [...]}}. A missing part reads as empty.
 */
public class VenuesResponse {
    private Response response = new Response();

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private ArrayList<Venue> venues = new ArrayList<>();

        public ArrayList<Venue> getVenues() {
            return venues;
        }
    }
}
