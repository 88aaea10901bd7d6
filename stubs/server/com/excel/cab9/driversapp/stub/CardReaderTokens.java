package com.excel.cab9.driversapp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the card reader's token service (https://api.fenvevo.com/), a sign-in service: a plain
 * stand-in. POST /token answers OAuth's password grant for a SumUp account of drivers.json ("Sumup":
 * ClientId, ClientSecret, Username, Password) and the refresh-token grant for a refresh token it gave
 * that client, good once. Each answer is a new access token (an hour) and a new refresh token.
 */
final class CardReaderTokens {
    private final JsonArray drivers;
    /** Refresh token -> the client id it was given to. */
    private final Map<String, String> refreshTokens = new HashMap<>();

    CardReaderTokens(JsonArray drivers) { this.drivers = drivers; }

    PlatformApi.Response handle(PlatformApi.Request r) {
        if (!(r.method + " " + r.path).equals("POST /token")) return PlatformApi.Response.error(404, "No route " + r.method + " " + r.path);
        Map<String, String> f = r.form();
        // OAuth 2.0 requires a token endpoint to accept a client's id and secret also as HTTP
        // Basic in the Authorization header, but only the form fields are read here, so such a
        // client gets invalid_client.
        String client = f.get("client_id");
        JsonObject account = null;
        for (JsonElement d : drivers) {
            JsonObject s = d.getAsJsonObject().getAsJsonObject("Sumup");
            if (s != null && PlatformApi.str(s, "ClientId").equals(client) && PlatformApi.str(s, "ClientSecret").equals(f.get("client_secret"))) account = s;
        }
        if (account == null) return PlatformApi.grantError("invalid_client", "Unknown client or wrong client secret.");
        if ("password".equals(f.get("grant_type"))) {
            if (!PlatformApi.str(account, "Username").equals(f.get("username")) || !PlatformApi.str(account, "Password").equals(f.get("password"))) {
                return PlatformApi.grantError("invalid_grant", "The user name or password is incorrect.");
            }
        } else if ("refresh_token".equals(f.get("grant_type"))) {
            if (!client.equals(refreshTokens.remove(f.getOrDefault("refresh_token", "")))) {
                return PlatformApi.grantError("invalid_grant", "The refresh token is not valid.");
            }
        } else {
            return PlatformApi.grantError("unsupported_grant_type", "The grant type is not supported.");
        }
        String refresh = UUID.randomUUID().toString();
        refreshTokens.put(refresh, client);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", UUID.randomUUID().toString());
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", PlatformApi.TOKEN_SECONDS);
        o.addProperty("refresh_token", refresh);
        return PlatformApi.Response.ok(o);
    }
}
