// Stand-in for the app's password server (it cannot be had): a small HTTP server on 127.0.0.1 that
// keeps what users share and answers from it.
//   GET  /generate_204      the internet check: 204, no body
//   POST /wifi/share        {ssid, bssid, password, security, latitude, longitude} -> {"ret":0}
//   POST /wifi/passwords    {bssids:[...]} -> {"ret":0, "list":[{bssid, ssid, password, security}]}
//   POST /wifi/sessions     a session upload {device_id, ..., list:[...]} -> {"ret":0}
//   GET  /wifi/nearby?lat=&lng=&radius=   the shares within radius km -> {"ret":0, "list":[...]}
//   GET  /app/version       {"ret":200, "msg":latest versionCode}
//   POST /apps/feedback/add a FeedBackBean -> {"ret":0}
//   GET  /speedtest?bytes=N N bytes
// Run: java ... com.obnelio.stubserver.WifiServer [port]
package com.obnelio.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WifiServer {

    /** A shared password, with where it was shared. */
    public static class Share {
        public String ssid;
        public String bssid;
        public String password;
        public int security;
        public double latitude;
        public double longitude;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final List<JsonObject> sessions = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private volatile int latestVersion = 1;

    public WifiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/generate_204", exchange -> exchange.sendResponseHeaders(204, -1));
        route("/wifi/share", exchange -> {
            Share share = gson.fromJson(body(exchange), Share.class);
            synchronized (shares) {
                shares.put(share.bssid, share);
            }
            json(exchange, "{\"ret\":0}");
        });
        route("/wifi/passwords", exchange -> {
            JsonArray list = new JsonArray();
            for (JsonElement bssid : gson.fromJson(body(exchange), JsonObject.class).getAsJsonArray("bssids")) {
                Share share;
                synchronized (shares) {
                    share = shares.get(bssid.getAsString());
                }
                if (share != null) {
                    list.add(gson.toJsonTree(share));
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("ret", 0);
            answer.add("list", list);
            json(exchange, answer.toString());
        });
        route("/wifi/sessions", exchange -> {
            synchronized (sessions) {
                sessions.add(gson.fromJson(body(exchange), JsonObject.class));
            }
            json(exchange, "{\"ret\":0}");
        });
        route("/wifi/nearby", exchange -> {
            Map<String, String> query = query(exchange);
            double lat = Double.parseDouble(query.get("lat"));
            double lng = Double.parseDouble(query.get("lng"));
            double radius = Double.parseDouble(query.get("radius"));
            JsonArray list = new JsonArray();
            for (Share share : getShares()) {
                if (distanceKm(lat, lng, share.latitude, share.longitude) <= radius) {
                    list.add(gson.toJsonTree(share));
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("ret", 0);
            answer.add("list", list);
            json(exchange, answer.toString());
        });
        route("/app/version", exchange -> json(exchange, "{\"ret\":200,\"msg\":" + latestVersion + "}"));
        route("/apps/feedback/add", exchange -> {
            synchronized (feedback) {
                feedback.add(gson.fromJson(body(exchange), JsonObject.class));
            }
            json(exchange, "{\"ret\":0}");
        });
        route("/speedtest", exchange -> {
            long bytes = Long.parseLong(query(exchange).get("bytes"));
            exchange.sendResponseHeaders(200, bytes);
            byte[] block = new byte[64 * 1024];
            for (long left = bytes; left > 0; left -= block.length) {
                exchange.getResponseBody().write(block, 0, (int) Math.min(block.length, left));
            }
        });
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            values.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return values;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** The versionCode the version check answers with. */
    public void setLatestVersion(int versionCode) {
        latestVersion = versionCode;
    }

    public List<JsonObject> getFeedback() {
        synchronized (feedback) {
            return new ArrayList<>(feedback);
        }
    }

    /** Adds an endpoint; a failing handler answers 400. */
    public void route(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                exchange.sendResponseHeaders(400, -1);
            } finally {
                exchange.close();
            }
        });
    }

    public WifiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** "127.0.0.1:port", the value of the app's server setting. */
    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Share> getShares() {
        synchronized (shares) {
            return new ArrayList<>(shares.values());
        }
    }

    public List<JsonObject> getSessions() {
        synchronized (sessions) {
            return new ArrayList<>(sessions);
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void json(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    public static void main(String[] args) throws IOException {
        WifiServer server = new WifiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Listening on " + server.getHost());
    }
}
