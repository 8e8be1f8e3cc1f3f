// Stand-in for the app's password server (it cannot be had): a small HTTP server on 127.0.0.1 that
// keeps what users share and answers from it.
//   GET  /generate_204      the internet check: 204, no body
//   POST /wifi/share        {ssid, bssid, password, security, latitude, longitude} -> {"ret":0}
//   POST /wifi/passwords    {bssids:[...]} -> {"ret":0, "list":[{bssid, ssid, password, security}]}
//   POST /wifi/sessions     a session upload {device_id, ..., list:[...]} -> {"ret":0}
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
