package com.excel.cab9.driversapp.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform REST API (login host and REST host), kept in memory: drivers and their
 * passwords come from a small data file (stubs/server/drivers.json); a login hands out a token that
 * expires after an hour. Each answer is worked out from the request and this state.
 */
final class PlatformApi {
    static final long TOKEN_SECONDS = 3600;

    /** One request as the HTTP servers hand it on. */
    static final class Request {
        final String host, method, path, body;
        final Map<String, String> query;
        final Map<String, java.util.List<String>> headers;

        Request(String host, String method, String path, Map<String, String> query,
                Map<String, java.util.List<String>> headers, String body) {
            this.host = host; this.method = method; this.path = path; this.query = query;
            this.headers = headers; this.body = body;
        }

        String header(String name) {
            for (Map.Entry<String, java.util.List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }

        Map<String, String> form() { return StubServers.query(body); }
    }

    /** An answer: HTTP status and JSON body. */
    static final class Response {
        final int code;
        final String body;

        Response(int code, String body) { this.code = code; this.body = body; }

        static Response ok(JsonElement json) { return new Response(200, json.toString()); }

        static Response error(int code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            return new Response(code, o.toString());
        }
    }

    private final JsonArray drivers;
    /** access token -> driver id; expiry per token. */
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final Map<String, Instant> expiries = new ConcurrentHashMap<>();

    PlatformApi(String driversFile) throws IOException {
        drivers = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(driversFile)), StandardCharsets.UTF_8))
                .getAsJsonArray();
    }

    Response handle(Request r) {
        String route = r.host + " " + r.method + " " + r.path;
        switch (route) {
            case "apim POST /token":
                return login(r.form());
            case "apim POST /driver/forgotpassword":
                return forgotPassword(r.form().get("username"));
            default:
                return Response.error(404, "No route " + route);
        }
    }

    private JsonObject driver(String userName) {
        for (JsonElement e : drivers) {
            if (e.getAsJsonObject().get("UserName").getAsString().equalsIgnoreCase(userName == null ? "" : userName)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** OAuth password grant: a known driver with the right password gets a token with its expiry time. */
    private Response login(Map<String, String> form) {
        JsonObject d = driver(form.get("username"));
        if (!"password".equals(form.get("grant_type"))) {
            return grantError("unsupported_grant_type", "The grant type is not supported.");
        }
        if (d == null || !d.get("Password").getAsString().equals(form.get("password"))) {
            return grantError("invalid_grant", "The user name or password is incorrect.");
        }
        String token = UUID.randomUUID().toString();
        Instant expires = Instant.now().plus(TOKEN_SECONDS, ChronoUnit.SECONDS).truncatedTo(ChronoUnit.SECONDS);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", TOKEN_SECONDS);
        o.addProperty("expires", expires.toString());
        o.addProperty("Name", d.get("Name").getAsString());
        // An account that is no driver (office staff) logs in without a driver id.
        if (d.has("DriverId")) {
            int driverId = d.get("DriverId").getAsInt();
            tokens.put(token, driverId);
            expiries.put(token, expires);
            o.addProperty("DriverId", driverId);
            o.addProperty("GoogleApiKey", "maps-key-" + driverId);
        }
        return Response.ok(o);
    }

    private static Response grantError(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return new Response(400, o.toString());
    }

    /** Known user: 200 (a reset mail would go out); unknown: an error body with a message. */
    private Response forgotPassword(String userName) {
        if (driver(userName) == null) return Response.error(404, "No driver account found for " + userName + ".");
        return new Response(200, "");
    }

    /** The driver id of a valid "Bearer <token>" header, or null. */
    Integer driverOf(Request r) {
        String auth = r.header("Authorization");
        if (auth == null) return null;
        String token = auth.startsWith("Bearer ") ? auth.substring(7) : auth;
        Instant exp = expiries.get(token);
        return exp != null && exp.isAfter(Instant.now()) ? tokens.get(token) : null;
    }

    static final Gson GSON = new Gson();
}
