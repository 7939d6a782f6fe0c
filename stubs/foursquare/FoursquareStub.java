// Stand-in for the Foursquare venues search, a server that can't be reached here. It answers
// GET /v2/venues/search?ll=LAT,LNG with the venues of venues.tsv (name, lat, lng) that lie
// within RADIUS_METERS of ll, nearest first, in the JSON shape that the app's models read.
// Start it from the project's root: java stubs/foursquare/FoursquareStub.java PORT
package foursquare;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FoursquareStub {

    static final double RADIUS_METERS = 1000;

    public static void main(String[] args) throws IOException {
        create(Integer.parseInt(args[0])).start();
        System.out.println("Foursquare stand-in on port " + args[0]);
    }

    /** A server on the loopback port (0 picks a free one), not yet started. */
    public static HttpServer create(int port) throws IOException {
        List<String[]> venues = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/foursquare/venues.tsv"))) {
            if (!line.isBlank()) {
                venues.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v2/venues/search", exchange -> search(exchange, venues));
        return server;
    }

    private static void search(HttpExchange exchange, List<String[]> venues) throws IOException {
        String ll = null;
        String query = exchange.getRequestURI().getRawQuery();
        // Only ll is read; the real search also requires credentials and a version parameter,
        // which this stub ignores.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("ll=")) {
                ll = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
            }
        }
        String[] at = ll == null ? new String[0] : ll.split(",");
        if (at.length != 2) {
            send(exchange, 400, "{\"meta\":{\"code\":400,\"errorDetail\":\"ll must be LAT,LNG\"}}");
            return;
        }
        double lat = Double.parseDouble(at[0]);
        double lng = Double.parseDouble(at[1]);
        List<String[]> near = new ArrayList<>();
        for (String[] venue : venues) {
            if (meters(lat, lng, venue) <= RADIUS_METERS) {
                near.add(venue);
            }
        }
        near.sort(Comparator.comparingDouble(venue -> meters(lat, lng, venue)));
        StringBuilder json = new StringBuilder("{\"meta\":{\"code\":200},\"response\":{\"venues\":[");
        // Each venue carries only a name and a location, while real results hold more fields, such
        // as an id and categories.
        for (String[] venue : near) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"name\":\"").append(venue[0].replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"location\":{\"lat\":").append(venue[1])
                    .append(",\"lng\":").append(venue[2]).append("}}");
        }
        send(exchange, 200, json.append("]}}").toString());
    }

    /** Great-circle distance from (lat, lng) to a venue. */
    private static double meters(double lat, double lng, String[] venue) {
        double lat2 = Math.toRadians(Double.parseDouble(venue[1]));
        double lat1 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(venue[2]) - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
