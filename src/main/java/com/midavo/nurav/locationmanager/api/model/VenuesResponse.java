package com.midavo.nurav.locationmanager.api.model;

import java.util.ArrayList;

/**
 * The body of a venues search: {"response": {"venues": [...]}}.
 */
public class VenuesResponse {
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private ArrayList<Venue> venues;

        public ArrayList<Venue> getVenues() {
            return venues;
        }
    }
}
