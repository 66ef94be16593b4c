/*
 * Stand-in for the Places web service (nearbysearch, textsearch, details and photo under
 * Utils.baseUrl), which can't be reached here: a small HTTP server on loopback that answers from
 * its own data file, places.json, computing each answer from the request.
 */
package placesstub;

import com.example.ron.mappy.utils.DistanceCalculator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class PlacesServer {
    static final int PAGE_SIZE = 20;

    private final HttpServer server;
    private final JsonArray places;
    /** The centre of the data file's places. */
    public final double centerLat;
    public final double centerLng;
    /** Every request's path and query, in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, List<JsonObject>> pages = new HashMap<>();
    private int nextToken;

    public PlacesServer() throws IOException {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                PlacesServer.class.getResourceAsStream("/places.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        places = data.getAsJsonArray("places");
        centerLat = data.getAsJsonObject("center").get("lat").getAsDouble();
        centerLng = data.getAsJsonObject("center").get("lng").getAsDouble();
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give Utils.baseUrl. */
    public String baseUrl() {
        return "http://" + host() + "/";
    }

    private String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        requests.add(exchange.getRequestURI().toString());
        if (path.equals("/photo")) {
            send(exchange, "image/png", photo(q));
            return;
        }
        JsonObject answer;
        switch (path) {
            case "/nearbysearch/json":
                answer = nearby(q);
                break;
            case "/textsearch/json":
                answer = text(q);
                break;
            case "/details/json":
                answer = details(q.get("placeid"));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        answer.add("html_attributions", new JsonArray());
        send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject nearby(Map<String, String> q) {
        // A page token here answers as soon as it is issued, unlike the Places service, where a
        // fresh next_page_token gives INVALID_REQUEST for a short while after it is returned.
        if (q.containsKey("pagetoken")) {
            return page(q.get("pagetoken"));
        }
        // This server reads no key parameter, unlike the Places service, which answers
        // REQUEST_DENIED to a request without a valid key.
        if (!q.containsKey("location") || !q.containsKey("radius")) {
            return status("INVALID_REQUEST");
        }
        String[] loc = q.get("location").split(",");
        double lat = Double.parseDouble(loc[0]);
        double lng = Double.parseDouble(loc[1]);
        double radiusKm = Double.parseDouble(q.get("radius")) / 1000;
        String type = q.get("type");
        String keyword = q.get("keyword");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            JsonObject at = p.getAsJsonObject("geometry").getAsJsonObject("location");
            if (DistanceCalculator.distance(lat, lng, at.get("lat").getAsDouble(), at.get("lng").getAsDouble()) > radiusKm
                    || (type != null && !p.getAsJsonArray("types").toString().contains("\"" + type + "\""))
                    || (keyword != null && !matches(p, keyword, "vicinity"))) {
                continue;
            }
            found.add(brief(p, "formatted_address"));
        }
        return paged(found);
    }

    private JsonObject text(Map<String, String> q) {
        String query = q.get("query");
        if (query == null) {
            return status("INVALID_REQUEST");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : places) {
            if (matches(e.getAsJsonObject(), query, "formatted_address")) {
                found.add(brief(e.getAsJsonObject(), "vicinity"));
            }
        }
        return paged(found);
    }

    /** Every word of the query is in the name, the types or the given address field. */
    private static boolean matches(JsonObject p, String query, String addressField) {
        String text = (p.get("name").getAsString() + " " + p.getAsJsonArray("types") + " "
                + p.get(addressField).getAsString()).toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** A search result: the place without its phone, its reviews and the other search's address. */
    private static JsonObject brief(JsonObject p, String otherAddress) {
        JsonObject r = p.deepCopy();
        r.remove(otherAddress);
        r.remove("formatted_phone_number");
        r.remove("reviews");
        return r;
    }

    private synchronized JsonObject paged(List<JsonObject> found) {
        JsonObject answer = status(found.isEmpty() ? "ZERO_RESULTS" : "OK");
        JsonArray results = new JsonArray();
        for (JsonObject r : found.subList(0, Math.min(PAGE_SIZE, found.size()))) {
            results.add(r);
        }
        answer.add("results", results);
        // Pages continue for as many places as match, unlike the Places service, which stops at 60
        // results, three pages of 20.
        if (found.size() > PAGE_SIZE) {
            String token = "page" + nextToken++;
            pages.put(token, new ArrayList<>(found.subList(PAGE_SIZE, found.size())));
            answer.addProperty("next_page_token", token);
        }
        return answer;
    }

    private synchronized JsonObject page(String token) {
        List<JsonObject> rest = pages.get(token);
        return rest == null ? status("INVALID_REQUEST") : paged(rest);
    }

    private JsonObject details(String placeId) {
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("place_id").getAsString().equals(placeId)) {
                JsonObject r = p.deepCopy();
                if (r.has("reviews")) {
                    for (JsonElement review : r.getAsJsonArray("reviews")) {
                        JsonObject o = review.getAsJsonObject();
                        o.addProperty("profile_photo_url", "//" + host() + o.get("profile_photo_url").getAsString());
                    }
                }
                JsonObject answer = status("OK");
                answer.add("result", r);
                return answer;
            }
        }
        return status("NOT_FOUND");
    }

    /** A plain image of the asked width, coloured by its reference. */
    private static byte[] photo(Map<String, String> q) throws IOException {
        // The Places photo service returns the place's stored picture and honours maxheight; this
        // gives a solid-colour PNG that is maxwidth wide (400 when absent) and three quarters as
        // high, and it ignores maxheight.
        int width = Integer.parseInt(q.getOrDefault("maxwidth", "400"));
        BufferedImage image = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((q.getOrDefault("photoreference", "").hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
