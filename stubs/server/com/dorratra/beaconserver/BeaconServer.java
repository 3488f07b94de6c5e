// Test-scope stand-in for the beacon SDK's server (see the class comment below and the README).
package com.dorratra.beaconserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test-scope stand-in for the beacon SDK's server (com.dorratra.beaconsdk), on 127.0.0.1 only. It keeps
 * the beacons and actions it is given, per app id: POST /beacon answers with what was added, updated and
 * deleted since the request's ts, and the new ts; POST /comm with the action stored for that beacon id
 * and mode (404 if none). Every request is recorded, so the hit and click URLs an action names (any
 * other GET) can be checked. Beacons and actions come through the methods below or over HTTP:
 * POST /admin/beacon?appid=&id=&name=&uuid=&major=&minor= (or &delete=1) and
 * POST /admin/action?appid=&beaconid=&mode= with the action JSON as body.
 * Start: {@code java com.dorratra.beaconserver.BeaconServer [port]} (0 = any free one).
 */
public class BeaconServer implements Closeable {

    /** One request as received. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Request(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private static class StoredBeacon {
        JsonObject json;
        int created;
        int changed;
        boolean deleted;
    }

    private final HttpServer server;
    private final Map<String, Map<Long, StoredBeacon>> beacons = new HashMap<>();
    private final Map<String, String> actions = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private int ts = 0;
    private int failures = 0;

    /** Starts serving on the port (0: any free one). */
    public BeaconServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** e.g. http://127.0.0.1:8081, the SDK's server setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds the beacon, or updates the one with that id. */
    public synchronized void putBeacon(String appId, long id, String name, String uuid, int major, int minor) {
        StoredBeacon stored = beacons.computeIfAbsent(appId, k -> new LinkedHashMap<>()).get(id);
        if (stored == null || stored.deleted) {
            stored = new StoredBeacon();
            stored.created = ts + 1;
            beacons.get(appId).put(id, stored);
        }
        stored.changed = ++ts;
        stored.json = new JsonObject();
        stored.json.addProperty("id", id);
        stored.json.addProperty("name", name);
        stored.json.addProperty("uuid", uuid);
        stored.json.addProperty("major", major);
        stored.json.addProperty("minor", minor);
    }

    public synchronized void deleteBeacon(String appId, long id) {
        StoredBeacon stored = beacons.containsKey(appId) ? beacons.get(appId).get(id) : null;
        if (stored != null && !stored.deleted) {
            stored.deleted = true;
            stored.changed = ++ts;
        }
    }

    /** The action JSON (as the SDK reads it) answered for that beacon; mode 1 = entered, 0 = left. */
    public synchronized void putAction(String appId, long beaconId, int mode, String actionJson) {
        actions.put(appId + "/" + beaconId + "/" + mode, actionJson);
    }

    /** The next n requests are answered with HTTP 500. */
    public synchronized void failNext(int n) {
        failures = n;
    }

    /** The requests received so far on that path, oldest first. */
    public synchronized List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private synchronized String beaconDelta(String appId, int since) {
        JsonArray added = new JsonArray();
        JsonArray updated = new JsonArray();
        JsonArray deleted = new JsonArray();
        Map<Long, StoredBeacon> stored = beacons.getOrDefault(appId, new HashMap<>());
        for (StoredBeacon beacon : stored.values()) {
            if (beacon.deleted) {
                if (beacon.created <= since && beacon.changed > since) {
                    deleted.add(beacon.json);
                }
            } else if (beacon.created > since) {
                added.add(beacon.json);
            } else if (beacon.changed > since) {
                updated.add(beacon.json);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ts", ts);
        answer.add("added", added);
        answer.add("updated", updated);
        answer.add("deleted", deleted);
        return answer.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        int status = 200;
        String answer = "{}";
        synchronized (this) {
            requests.add(new Request(exchange.getRequestMethod(), path, query, body));
            if (failures > 0) {
                failures--;
                status = 500;
            } else if (path.equals("/beacon")) {
                answer = beaconDelta(query.get("appid"), Integer.parseInt(query.getOrDefault("ts", "0")));
            } else if (path.equals("/comm")) {
                answer = actions.get(query.get("appid") + "/" + query.get("beaconid") + "/" + query.get("mode"));
                status = answer == null ? 404 : 200;
            } else if (path.equals("/admin/beacon")) {
                long id = Long.parseLong(query.get("id"));
                if ("1".equals(query.get("delete"))) {
                    deleteBeacon(query.get("appid"), id);
                } else {
                    putBeacon(query.get("appid"), id, query.get("name"), query.get("uuid"),
                            Integer.parseInt(query.get("major")), Integer.parseInt(query.get("minor")));
                }
            } else if (path.equals("/admin/action")) {
                putAction(query.get("appid"), Long.parseLong(query.get("beaconid")), Integer.parseInt(query.get("mode")), body);
            }
        }
        byte[] bytes = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        BeaconServer server = new BeaconServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Beacon server: " + server.getBaseUrl());
    }
}
