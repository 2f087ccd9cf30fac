/*
 * Stand-in for Amazon's cloud, which cannot be had here: its sign-in service and its music API
 * as one HTTP server on loopback (the settings amazon.api.url and amazon.music.url point the app
 * at it), serving the catalogue of a JSON data file (the resource /amazon-catalogue.json):
 *   POST /auth/o2/token/      tokens for any authorization code, or for a known refresh token;
 *   GET  /user/profile        the profile, for a valid access_token;
 * and, for a valid "Authorization: Bearer" access token (else 403), the music API:
 *   GET  /search/?keywords=w  the catalogue's rows whose label holds w;
 *   GET  /rating/<track>      the track's thumb rating; POST {"thumbRating": ...} sets it;
 *   POST /events/<name>       a playback event, kept in events;
 *   GET  /<path>[page=n/]     page n of the node that ends the path, in the music API's form
 *                             ("Cache-Control: max-age" where the node has maxAge); 409 (or the
 *                             node's status) with the node's "refuse" reply where it has one.
 * A page link ("page=n/", its nextPage and lastPage) is a step from the page that holds it, as
 * the app appends it to that page's path: the path's last step names the page, and the node is
 * the path without its page steps.
 * A node has rows: label, node (the path it leads to), play (what playing it plays), explicit,
 * artist, kind (the word its key starts with: "station", "see_more"...) and error (the report
 * that keeps it from playing); and a pageSize.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class AmazonCloud {

    private final JsonObject catalogue = JsonParser.parseReader(new InputStreamReader(
            AmazonCloud.class.getResourceAsStream("/amazon-catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    private final JsonObject nodes = catalogue.getAsJsonObject("nodes");
    /** The tokens it has handed out and still honours; clearing them expires them. */
    public final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    public final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    /** Every request, as "METHOD path[?query]". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final Map<String, String> ratings = new ConcurrentHashMap<String, String>();
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private int issued = 0;
    private HttpServer server;

    /** Starts serving on a free port of loopback; returns its base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean post = exchange.getRequestMethod().equals("POST");
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        String bearer = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
        int code = 200;
        String reply;
        synchronized (this) {
            if (path.equals("auth/o2/token/")) {
                reply = token(form(body));
            } else if (path.equals("user/profile")) {
                // Only the access_token query field is read; Amazon's profile endpoint also takes
                // the token in an Authorization: Bearer header.
                reply = accessTokens.contains(form(query).get("access_token")) ? catalogue.get("profile").toString() : null;
            } else if (!accessTokens.contains(bearer)) {
                code = 403;
                reply = "{\"message\":\"token expired\"}";
            } else if (path.startsWith("rating/")) {
                if (post) {
                    ratings.put(path, JsonParser.parseString(body).getAsJsonObject().get("thumbRating").getAsString());
                }
                reply = "{\"thumbRating\":\"" + ratings.getOrDefault(path, "NONE") + "\"}";
            } else if (path.startsWith("events/") && post) {
                events.add(body);
                reply = "{}";
            } else if (path.equals("search/")) {
                reply = search(form(query).get("keywords").toLowerCase());
            } else {
                String key = path.replaceAll("page=\\d+/", "");
                int n = path.matches(".*page=\\d+/") ? Integer.parseInt(path.replaceAll(".*page=(\\d+)/", "$1")) : 1;
                while (!nodes.has(key) && key.indexOf('/') < key.length() - 1) {
                    key = key.substring(key.indexOf('/') + 1);
                }
                JsonObject node = nodes.has(key) ? nodes.getAsJsonObject(key) : null;
                if (node != null && node.has("refuse")) {
                    code = node.has("status") ? node.get("status").getAsInt() : 409;
                    reply = node.get("refuse").toString();
                } else {
                    reply = node == null ? null : page(node, n);
                }
                if (node != null && node.has("maxAge")) {
                    exchange.getResponseHeaders().add("Cache-Control", "max-age=" + node.get("maxAge"));
                }
            }
        }
        // A refused grant answers invalid_request here, where Login with Amazon, as OAuth 2.0
        // prescribes, answers invalid_grant.
        byte[] bytes = (reply == null ? "{\"error\":\"invalid_request\"}" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 400 : code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** New tokens for an authorization code or a known refresh token; null for anything else. */
    private String token(Map<String, String> form) {
        String refresh = form.get("refresh_token");
        // Client ID and secret are not checked and a code may be spent again; Login with Amazon
        // demands both and takes each code once.
        if ("authorization_code".equals(form.get("grant_type")) && !form.getOrDefault("code", "").isEmpty()) {
            refresh = "rt-" + ++issued;
            refreshTokens.add(refresh);
        } else if (!"refresh_token".equals(form.get("grant_type")) || !refreshTokens.contains(refresh)) {
            return null;
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", "at-" + ++issued);
        token.addProperty("refresh_token", refresh);
        token.addProperty("token_type", "bearer");
        // The hour is only reported: a token stays honoured until accessTokens is cleared, while
        // Login with Amazon stops accepting it after expires_in seconds.
        token.addProperty("expires_in", 3600);
        accessTokens.add(token.get("access_token").getAsString());
        return token.toString();
    }

    /** Page n of the node, pageSize rows a page (all in one without it). */
    private String page(JsonObject node, int n) {
        JsonArray rows = node.getAsJsonArray("items");
        int size = node.has("pageSize") ? node.get("pageSize").getAsInt() : Math.max(1, rows.size());
        int pages = (rows.size() + size - 1) / size;
        JsonObject description = new JsonObject();
        if (pages > 1) {
            description.addProperty("lastPage", "page=" + pages + "/#node");
        }
        if (n < pages) {
            description.addProperty("nextPage", "page=" + (n + 1) + "/#node");
        }
        return reply(rows, (n - 1) * size, Math.min(rows.size(), n * size), description);
    }

    private String search(String keywords) {
        JsonArray found = new JsonArray();
        for (Map.Entry<String, JsonElement> node : nodes.entrySet()) {
            JsonObject rows = node.getValue().getAsJsonObject();
            for (JsonElement row : rows.has("items") ? rows.getAsJsonArray("items") : new JsonArray()) {
                if (row.getAsJsonObject().get("label").getAsString().toLowerCase().contains(keywords)) {
                    found.add(row);
                }
            }
        }
        return reply(found, 0, found.size(), new JsonObject());
    }

    /**
     * The rows from..to in the music API's form: the node "node" lists "#key" references into the
     * items, their node summaries, playables, track definitions and error reports.
     */
    private static String reply(JsonArray rows, int from, int to, JsonObject description) {
        JsonObject items = new JsonObject();
        JsonObject summaries = new JsonObject();
        JsonObject playables = new JsonObject();
        JsonObject tracks = new JsonObject();
        JsonObject errors = new JsonObject();
        JsonArray keys = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            String kind = row.has("kind") ? row.get("kind").getAsString() : "item";
            String key = kind + "_" + i;
            keys.add("#" + key);
            JsonObject item = new JsonObject();
            item.add("itemLabel", row.get("label"));
            if (row.has("artist")) {
                JsonObject artist = new JsonObject();
                artist.add("name", row.get("artist"));
                item.add("artist", artist);
            }
            if (row.has("node")) {
                JsonObject summary = new JsonObject();
                summary.add("description", row.get("node"));
                summaries.add(key, summary);
                item.addProperty("navigationNodeSummary", "#" + key);
            }
            if (row.has("play")) {
                JsonObject playable = new JsonObject();
                playable.add("self", row.get("play"));
                playable.addProperty("isExplicit", row.has("explicit"));
                if (!kind.equals("station")) {
                    JsonObject track = new JsonObject();
                    if (row.has("error")) {
                        errors.add(key, row.get("error"));
                        track.addProperty("error", "#" + key);
                    }
                    tracks.add(key, track);
                    playable.addProperty("trackDefinition", "#" + key);
                }
                playables.add(key, playable);
                item.addProperty("playable", "#" + key);
            }
            items.add(key, item);
        }
        description.add("items", keys);
        JsonObject node = new JsonObject();
        node.add("node", description);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "#node");
        reply.add("navigationNodeDescriptions", node);
        reply.add("itemDescriptions", items);
        reply.add("navigationNodeSummaries", summaries);
        reply.add("playables", playables);
        if (tracks.size() > 0) {
            reply.add("trackDefinitions", tracks);
        }
        if (errors.size() > 0) {
            reply.add("generalErrorReports", errors);
        }
        return reply.toString();
    }

    /** The fields of a form or query, decoded. */
    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String field : text == null ? new String[0] : text.split("&")) {
            String[] pair = field.split("=", 2);
            fields.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length < 2 ? "" : URLDecoder.decode(pair[1], "UTF-8"));
        }
        return fields;
    }
}
