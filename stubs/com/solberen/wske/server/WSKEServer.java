/*
 * Stand-in for the rewards backend ("WSKE" server) of the rewards SDK: a small HTTP + JSON server
 * on 127.0.0.1 (the JDK's com.sun.net.httpserver), bound to the port and path of the backend URL
 * setting the SDK's client reads (string resource SODA_backendUrl). It keeps in memory the feature
 * config every player gets, the players (points, first-time flag, marketing opt), the item
 * catalogue and the redemptions, and answers from that state and the request:
 *   GET  /players/{id}/config               the feature config, with the player's rewardsFTE
 *                                           (true until the first-time view is told) and marketingOpt
 *   POST /players/{id}/loyalty/fte          the player has seen the first-time view: true
 *   GET  /players/{id}/loyalty              {"points", "items": [{productId, title, icon, cost}]}
 *   POST /players/{id}/loyalty/redemptions  {nonce, productId, developerPayload}: takes the item's
 *                                           cost from the points and answers [receipt]
 *   POST /players/{id}/auth                 {network, token}: the player signed in with the network
 *                                           (token non-empty): the network is linked to the player,
 *                                           who gets an auth token (a valid one sent is kept): "token"
 *   POST /players/{id}/logout               {network, authToken}: unlinks the network, ends the token
 *   POST /players/{id}/marketing            {opt}: the player's marketing email choice: true
 * The player's auth token comes in the header X-Auth-Token (auth and redemptions read it). A token
 * is valid while it is the player's latest and younger than the token lifetime (setTokenLifetime;
 * no end by default). A refusal is an HTTP error with {"code", "message"}: 404/1004 unknown product
 * or path, 400/1005 the points don't cover the cost, 401/1006 log in again (a token sent is not
 * valid, or a player with a linked network redeems without one), 400/1007 no network token.
 * A player it does not know yet has 0 points.
 * The start example and the tests start it and set its state through the public calls below.
 */
package com.solberen.wske.server;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solberen.soda.Settings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WSKEServer implements HttpHandler {
    private static final Pattern PLAYER_PATH = Pattern.compile("/players/([^/]+)/(config|loyalty|loyalty/fte|loyalty/redemptions|auth|logout|marketing)");
    private static WSKEServer running;

    private final Gson gson = new Gson();
    private final String basePath;
    private JsonObject config = new JsonObject();
    private final Map<String, Player> players = new HashMap<String, Player>();
    private final Map<String, JsonObject> items = new LinkedHashMap<String, JsonObject>();
    private final List<JsonObject> redemptions = new ArrayList<JsonObject>();
    private final List<String> requests = new ArrayList<String>();
    private long tokenLifetime = Long.MAX_VALUE;

    private static class Player {
        int points;
        boolean firstTimeViewed;
        String marketingOpt = "none";
        final Set<String> networks = new TreeSet<String>();
        String authToken;
        long tokenIssued;

        boolean isValid(String token, long lifetime) {
            return token != null && token.equals(authToken) && System.currentTimeMillis() - tokenIssued < lifetime;
        }
    }

    private static class Refusal extends Exception {
        final int status;
        final int code;

        Refusal(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private WSKEServer(String basePath) {
        this.basePath = basePath;
    }

    /** Starts the server at the backend URL setting, once; later calls return the running one. */
    public static synchronized WSKEServer start(Context context) throws IOException {
        if (running == null) {
            URI url = URI.create(Settings.fromResources(context).getBackendUrl());
            WSKEServer server = new WSKEServer(url.getPath());
            HttpServer http = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            http.createContext(url.getPath().isEmpty() ? "/" : url.getPath(), server);
            http.start();
            running = server;
        }
        return running;
    }

    /** Forgets everything: config, players, items, redemptions and requests. */
    public synchronized void clear() {
        config = new JsonObject();
        players.clear();
        items.clear();
        redemptions.clear();
        requests.clear();
        tokenLifetime = Long.MAX_VALUE;
    }

    /** How long an auth token stays valid after it is issued; 0: it has ended when it is used. */
    public synchronized void setTokenLifetime(long millis) {
        tokenLifetime = millis;
    }

    /** The networks linked to the player, e.g. "[FACEBOOK]". */
    public synchronized String getNetworks(String playerId) {
        return player(playerId).networks.toString();
    }

    public synchronized String getMarketingOpt(String playerId) {
        return player(playerId).marketingOpt;
    }

    /** The feature config every player gets, as a JSON object (fields left out are not sent). */
    public synchronized void setConfig(String json) {
        config = gson.fromJson(json, JsonObject.class);
    }

    public synchronized void setPoints(String playerId, int points) {
        player(playerId).points = points;
    }

    public synchronized int getPoints(String playerId) {
        return player(playerId).points;
    }

    /** The player's marketing email choice; "none" until one is made. */
    public synchronized void setMarketingOpt(String playerId, String opt) {
        player(playerId).marketingOpt = opt;
    }

    public synchronized boolean isFirstTimeViewed(String playerId) {
        return player(playerId).firstTimeViewed;
    }

    public synchronized void addItem(String productId, String title, String icon, int cost) {
        JsonObject item = new JsonObject();
        item.addProperty("productId", productId);
        item.addProperty("title", title);
        item.addProperty("icon", icon);
        item.addProperty("cost", cost);
        items.put(productId, item);
    }

    /** The receipts of the redemptions made, as JSON, oldest first. */
    public synchronized List<String> getRedemptions() {
        List<String> receipts = new ArrayList<String>();
        for (JsonObject receipt : redemptions) {
            receipts.add(receipt.toString());
        }
        return receipts;
    }

    /** The requests received, as "METHOD path" (path below the backend URL), oldest first. */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(basePath.length());
        String body = read(exchange.getRequestBody());
        int status = 200;
        Object answer;
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + path);
            try {
                answer = answer(exchange.getRequestMethod(), path, body, exchange.getRequestHeaders().getFirst("X-Auth-Token"));
            } catch (Refusal refusal) {
                status = refusal.status;
                JsonObject error = new JsonObject();
                error.addProperty("code", refusal.code);
                error.addProperty("message", refusal.getMessage());
                answer = error;
            }
        }
        byte[] out = gson.toJson(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    private Object answer(String method, String path, String body, String token) throws Refusal {
        Matcher matcher = PLAYER_PATH.matcher(path);
        if (!matcher.matches()) {
            throw new Refusal(404, 1004, "no such resource: " + path);
        }
        String playerId = matcher.group(1);
        Player player = player(playerId);
        String call = method + " " + matcher.group(2);
        JsonObject input = body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
        if (call.equals("GET config")) {
            JsonObject answer = config.deepCopy();
            answer.addProperty("rewardsFTE", !player.firstTimeViewed);
            answer.addProperty("marketingOpt", player.marketingOpt);
            return answer;
        } else if (call.equals("POST loyalty/fte")) {
            player.firstTimeViewed = true;
            return true;
        } else if (call.equals("GET loyalty")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("points", player.points);
            answer.add("items", gson.toJsonTree(items.values()));
            return answer;
        } else if (call.equals("POST loyalty/redemptions")) {
            if (token != null ? !player.isValid(token, tokenLifetime) : !player.networks.isEmpty()) {
                throw new Refusal(401, 1006, "log in again: no valid auth token");
            }
            String productId = input.get("productId").getAsString();
            JsonObject item = items.get(productId);
            if (item == null) {
                throw new Refusal(404, 1004, "no such product: " + productId);
            }
            int cost = item.get("cost").getAsInt();
            if (player.points < cost) {
                throw new Refusal(400, 1005, "not enough points: " + player.points + " for " + cost);
            }
            player.points -= cost;
            JsonObject receipt = new JsonObject();
            receipt.addProperty("redemptionId", String.valueOf(redemptions.size() + 1));
            receipt.add("nonce", input.get("nonce"));
            receipt.addProperty("productId", productId);
            receipt.add("developerPayload", input.get("developerPayload"));
            receipt.addProperty("points", player.points);
            redemptions.add(receipt);
            JsonArray answer = new JsonArray();
            answer.add(receipt);
            return answer;
        } else if (call.equals("POST auth")) {
            if (!input.has("token") || input.get("token").getAsString().isEmpty()) {
                throw new Refusal(400, 1007, "no token of the network");
            }
            if (token != null && !player.isValid(token, tokenLifetime)) {
                throw new Refusal(401, 1006, "log in again: the auth token is not valid");
            }
            player.networks.add(input.get("network").getAsString());
            if (token == null) {
                player.authToken = UUID.randomUUID().toString();
                player.tokenIssued = System.currentTimeMillis();
            }
            return player.authToken;
        } else if (call.equals("POST logout")) {
            if (!player.isValid(input.get("authToken").getAsString(), tokenLifetime)) {
                throw new Refusal(401, 1006, "log in again: the auth token is not valid");
            }
            player.networks.remove(input.get("network").getAsString());
            player.authToken = null;
            return true;
        } else if (call.equals("POST marketing")) {
            player.marketingOpt = input.get("opt").getAsString();
            return true;
        }
        throw new Refusal(404, 1004, "no such resource: " + method + " " + path);
    }

    private Player player(String playerId) {
        Player player = players.get(playerId);
        if (player == null) {
            player = new Player();
            players.put(playerId, player);
        }
        return player;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
