// Stand-in for the Meltaro backend (the SDK maker's server), for local runs and tests only.
// It binds to 127.0.0.1, keeps all state in memory and serves POST /v1/api/setup and
// POST /v1/api/insurance-periods as the Meltaro SDK expects them.
package com.meltaro.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** In-memory stand-in for the Meltaro backend, listening on 127.0.0.1 only. */
public class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One account of the accounts file plus the drivers registered in it. */
    private static final class Account {
        final int maxDrivers;
        final JsonObject providers;
        final Set<String> drivers = new HashSet<>();

        Account(int maxDrivers, JsonObject providers) {
            this.maxDrivers = maxDrivers;
            this.providers = providers;
        }
    }

    /** A login token as issued: the account's SDK key and the driver id. */
    private record Issued(String accountKey, String driverId) {
    }

    /** An HTTP status and the JSON body to answer with. */
    private record Reply(int status, JsonObject body) {
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Issued> tokens = new HashMap<>();
    private final List<JsonObject> periods = new ArrayList<>();
    private HttpServer server;

    /**
     * Loads the accounts file: a JSON object keyed by Meltaro SDK key, each value
     * {"max_drivers": int, "providers": {...}}.
     *
     * @param accountsFile path of the accounts file
     * @throws IOException if the file cannot be read
     */
    public BackendServer(Path accountsFile) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(accountsFile)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            JsonObject a = e.getValue().getAsJsonObject();
            JsonObject providers = a.has("providers") ? a.getAsJsonObject("providers") : new JsonObject();
            accounts.put(e.getKey(), new Account(a.get("max_drivers").getAsInt(), providers));
        }
    }

    /**
     * Starts serving on 127.0.0.1.
     *
     * @param port the port, or 0 for any free port
     * @return the bound port
     * @throws IOException if the port cannot be bound
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops the server at once. */
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String key = ex.getRequestHeaders().getFirst("X-SDK-Key");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply reply;
        try {
            if ("POST".equals(method) && "/v1/api/setup".equals(path)) {
                reply = setup(key, JsonParser.parseString(body).getAsJsonObject());
            } else if ("POST".equals(method) && "/v1/api/insurance-periods".equals(path)) {
                reply = insurancePeriods(key, JsonParser.parseString(body).getAsJsonObject());
            } else {
                reply = error(404, "Not found", -1);
            }
        } catch (RuntimeException e) {
            reply = error(400, "Malformed request body", -1);
        }
        byte[] bytes = GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(method + " " + path + " -> " + reply.status());
    }

    private Reply setup(String key, JsonObject req) {
        Account account = key == null ? null : accounts.get(key);
        if (account == null) {
            return error(401, "SDK key not found", 1001);
        }
        String driverId = string(req, "driver_id");
        if (driverId == null) {
            return error(400, "driver_id is required", -1);
        }
        if (!account.drivers.contains(driverId) && account.drivers.size() >= account.maxDrivers) {
            return error(403, "Fleet size limit exceeded", 1002);
        }
        account.drivers.add(driverId);
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Issued(key, driverId));

        JsonObject company = new JsonObject();
        company.addProperty("fm_sdk_key", key);
        JsonObject user = new JsonObject();
        user.addProperty("login_token", token);
        user.addProperty("user_id", driverId);
        JsonObject res = new JsonObject();
        res.add("telematics_providers", account.providers.deepCopy());
        res.add("company_info", company);
        res.add("user_info", user);
        return new Reply(200, res);
    }

    private Reply insurancePeriods(String key, JsonObject req) {
        List<JsonObject> received = new ArrayList<>();
        for (JsonElement e : req.getAsJsonArray("trip_periods")) {
            JsonObject p = e.getAsJsonObject();
            Issued issued = tokens.get(string(p, "login_token"));
            if (issued == null || !issued.accountKey().equals(key)) {
                return error(401, "Invalid login token", -1);
            }
            received.add(p);
        }
        for (JsonObject p : received) {
            periods.add(p);
            System.out.println("period driver_id=" + string(p, "driver_id") + " period=" + string(p, "period")
                    + " start_ts=" + string(p, "start_ts") + " end_ts=" + string(p, "end_ts")
                    + " tracking_id=" + string(p, "tracking_id") + " fm_period_id=" + string(p, "fm_period_id")
                    + " login_token=" + string(p, "login_token"));
        }
        JsonObject res = new JsonObject();
        res.addProperty("received", received.size());
        return new Reply(200, res);
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static Reply error(int status, String message, int errorCode) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("errorCode", errorCode);
        return new Reply(status, o);
    }

    /**
     * Runs the stand-in until killed.
     *
     * @param args args[0] = port, args[1] = path of the accounts file
     * @throws IOException if the accounts file cannot be read or the port bound
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: BackendServer <port> <accounts.json>");
            System.exit(2);
        }
        int port = new BackendServer(Path.of(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("Meltaro backend stand-in listening on http://127.0.0.1:" + port);
    }
}
