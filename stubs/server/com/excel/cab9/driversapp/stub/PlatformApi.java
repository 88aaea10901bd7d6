package com.excel.cab9.driversapp.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform REST API (login host and REST host), kept in memory: drivers and their
 * passwords come from a small data file (stubs/server/drivers.json); a login hands out a token that
 * expires after an hour. Bookings come from stubs/server/bookings.json (times relative to start-up);
 * each driver's status, shift and device tokens live here. Each answer is worked out from the
 * request and this state.
 */
final class PlatformApi {
    static final long TOKEN_SECONDS = 3600;

    /** One request as the HTTP servers hand it on. */
    static final class Request {
        final String host, method, path, body;
        final Map<String, String> query;
        final Map<String, java.util.List<String>> headers;
        /** The query as sent, for repeated parameters (routing: point=..&point=..); null when none. */
        String rawQuery;
        /** The body's bytes (a multipart image does not survive as text). */
        byte[] raw;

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

        /** Every value of a query parameter, in order (the query map keeps only the last). */
        List<String> all(String name) {
            List<String> v = new ArrayList<>();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0 && URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8).equals(name)) {
                    v.add(URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            return v;
        }
    }

    /** An answer: HTTP status and JSON body, or raw bytes with their content type (an image). */
    static final class Response {
        final int code;
        final String body;
        byte[] bytes;
        String type;

        Response(int code, String body) { this.code = code; this.body = body; }

        static Response ok(JsonElement json) { return new Response(200, json.toString()); }

        static Response error(int code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            return new Response(code, o.toString());
        }
    }

    private final JsonArray drivers;
    /** Bookings of all drivers; "DriverId" and "Created" (instant) are kept in them but never sent. */
    private final List<JsonObject> bookings = new ArrayList<>();
    private final Map<Integer, State> states = new HashMap<>();
    /** access token -> driver id; expiry per token. */
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final Map<String, Instant> expiries = new ConcurrentHashMap<>();
    /** Offers of Unallocated bookings to drivers, by offer id (made through the control server). */
    private final Map<String, Offer> offers = new HashMap<>();
    /** Passenger call-backs the drivers asked the office for, counted by booking id. */
    private final Map<String, Integer> callbacks = new HashMap<>();
    private final RideEndApi rideEnd = new RideEndApi(this);
    private final CardReaderTokens cardTokens;
    /** The job pool (stubs/server/jobpool.json beside bookings.json). */
    private final JobPoolApi jobPool;
    /** Waiting charge a minute for a booking without its own "WaitingRate" (flag-downs). */
    static final double WAITING_RATE = 0.5;
    /** Actions on one booking: PUT/POST /v1.1/bookings/{id}/<action>. */
    private static final Pattern BOOKING_ACTION = Pattern.compile("nodejs-api (PUT|POST) /v1\\.1/bookings/(\\d{1,9})/"
            + "(status|next-stop|waiting-time|complete-as-directed|flag-down/complete|flag-down/cost|coa|hand-back|passenger-callback|can-start|stops)");
    /** The ride's steps: the status each one must follow. The app's stage labels name the same steps. */
    private static final Map<String, String> STEP_FROM = Map.of("OnRoute", "Allocated", "Arrived", "OnRoute", "InProgress", "Arrived", "Completed", "InProgress");
    private static final Map<String, String> STAGES = Map.of("EnRoute To Passenger", "OnRoute", "Awaiting Passenger", "Arrived", "Journey In progress", "InProgress");

    /** A booking offered to one driver until Expires; State: Offered, Read, Accepted or Rejected. */
    private static final class Offer {
        String id, bookingId, state = "Offered";
        int driverId;
        Instant expires;
    }

    /** What the platform knows of a driver beyond the data file; every driver starts Offline. */
    private static final class State {
        String status = "Offline";
        Instant shiftStart, shiftEnd;
        boolean allocationBreak;
        /** Id of the vehicle the driver drives now; null until chosen (the first of drivers.json counts). */
        String vehicleId;
        final Map<String, String> deviceTokens = new HashMap<>();
        /** Last position the phone sent (socket SEND_LOCATION), null until one came. */
        JsonObject fix;
    }

    PlatformApi(String driversFile, String bookingsFile) throws IOException {
        drivers = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(driversFile)), StandardCharsets.UTF_8))
                .getAsJsonArray();
        cardTokens = new CardReaderTokens(drivers);
        Instant now = now();
        for (JsonElement e : JsonParser.parseString(Files.readString(Paths.get(bookingsFile))).getAsJsonArray()) {
            JsonObject b = e.getAsJsonObject();
            // Relative times of the file become instants as of start-up.
            b.addProperty("BookedDateTime", now.plus(b.remove("BookedInMinutes").getAsLong(), ChronoUnit.MINUTES).toString());
            b.addProperty("Created", now.minus(b.remove("CreatedMinutesAgo").getAsLong(), ChronoUnit.MINUTES).toString());
            bookings.add(b);
        }
        jobPool = new JobPoolApi(Paths.get(bookingsFile).resolveSibling("jobpool.json"));
    }

    /** One request at a time: the driver states and bookings are plain collections. */
    synchronized Response handle(Request r) {
        String route = r.host + " " + r.method + " " + r.path;
        // The photo is a plain image link, fetched without a token.
        if (route.matches("nodejs-api GET /v1\\.1/driver/photo/\\d{1,9}\\.png")) return photo(r.path.replaceAll(".*/|\\.png", ""));
        if (r.host.equals("fenvevo")) return cardTokens.handle(r);
        if (rideEnd.serves(route)) return rideEnd.handle(route, r, driverOf(r));
        Integer id = r.host.equals("nodejs-api") ? driverOf(r) : null;
        if (r.host.equals("nodejs-api") && id == null) return Response.error(401, "Authorization has been denied for this request.");
        JsonObject in = json(r.body);
        Matcher m = BOOKING_ACTION.matcher(route);
        if (m.matches()) return bookingAction(id, m.group(2), m.group(1) + " " + m.group(3), in);
        if (route.startsWith("nodejs-api " + r.method + " /v1.1/job-pool")) return jobPool.handle(id, r, in);
        switch (route) {
            case "routing GET /route":
                return route(r);
            case "apim POST /token":
                return login(r.form());
            case "apim POST /driver/forgotpassword":
                return forgotPassword(r.form().get("username"));
            case "nodejs-api GET /v1.1/driver/mobilestate":
                return mobileState(id);
            case "nodejs-api POST /v1.1/driver/status":
                return status(state(id), str(in, "Status"));
            case "nodejs-api POST /v1.1/driver/shift-end":
                return shiftEnd(state(id), str(in, "ShiftEnd"));
            case "nodejs-api GET /v1.1/driver/profile": {
                JsonObject o = new JsonObject();
                o.addProperty("ImageUrl", str(driverById(id), "ImageUrl"));
                o.addProperty("Callsign", str(driverById(id), "Callsign"));
                return Response.ok(o);
            }
            case "nodejs-api POST /v1.1/driver/updatedevicetoken":
                if (str(in, "DeviceToken") == null) return Response.error(400, "DeviceToken is required.");
                state(id).deviceTokens.put(str(in, "DeviceToken"), str(in, "DeviceType"));
                return new Response(200, "");
            case "nodejs-api POST /v1.1/driver/removedevicetoken":
                state(id).deviceTokens.remove(str(in, "DeviceToken"));
                return new Response(200, "");
            case "nodejs-api GET /v1.1/driver/vehicles":
                return Response.ok(vehicles(id));
            case "nodejs-api POST /v1.1/driver/vehicle":
                return chooseVehicle(id, str(in, "VehicleId"));
            case "nodejs-api GET /v1.1/driver/payments": {
                JsonArray payments = driverById(id).getAsJsonArray("Payments");
                return Response.ok(payments == null ? new JsonArray() : payments);
            }
            case "nodejs-api GET /v1.1/bookings/history":
                return history(id);
            case "nodejs-api GET /v1.1/heatmap":
                return heatmap(r.query.get("minutes"));
            case "nodejs-api GET /v1.1/bookings/upcoming":
                return upcoming(id);
            case "nodejs-api POST /v1.1/bookings/details": {
                JsonObject b = booking(id, str(in, "bookingId")), at = state(id).fix;
                if (b == null) return Response.error(404, "Booking not found.");
                // An as-directed ride under way is priced up to where the car is now.
                if (flag(b, "AsDirected") && "InProgress".equals(str(b, "BookingStatus")) && at != null) {
                    b.addProperty("ActualCost", fare(b, at.get("Latitude").getAsDouble(), at.get("Longitude").getAsDouble()));
                }
                return Response.ok(details(b));
            }
            case "nodejs-api POST /v1.1/bookings/flag-down":
                return flagDown(id, in);
            case "nodejs-api POST /v1.1/booking-offers/read":
                return readOffer(id, str(in, "offerId"));
            case "nodejs-api POST /v1.1/booking-offers/accept":
                return acceptOffer(id, str(in, "offerId"));
            case "nodejs-api POST /v1.1/booking-offers/reject":
                return rejectOffer(id, str(in, "offerId"));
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

    static Response grantError(String error, String description) {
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
        return driverOfToken(r.header("Authorization"));
    }

    /** The driver id of a valid token ("Bearer " optional; the socket.io handshake sends it bare), or null. */
    Integer driverOfToken(String auth) {
        if (auth == null) return null;
        String token = auth.startsWith("Bearer ") ? auth.substring(7) : auth;
        Instant exp = expiries.get(token);
        return exp != null && exp.isAfter(Instant.now()) ? tokens.get(token) : null;
    }

    private static Instant now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS); }

    static JsonObject json(String body) {
        try { return JsonParser.parseString(body).getAsJsonObject(); } catch (RuntimeException e) { return new JsonObject(); }
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean flag(JsonObject o, String key) { return "true".equals(str(o, key)); }

    private static String iso(Instant t) { return t == null ? null : t.toString(); }

    private State state(int id) { return states.computeIfAbsent(id, k -> new State()); }

    /** Whether the booking is allocated to this driver; one without DriverId (Unallocated) is nobody's. */
    private static boolean isFor(JsonObject b, int id) { return b.has("DriverId") && b.get("DriverId").getAsInt() == id; }

    private JsonObject driverById(int id) {
        for (JsonElement e : drivers) {
            JsonObject d = e.getAsJsonObject();
            if (d.has("DriverId") && d.get("DriverId").getAsInt() == id) return d;
        }
        return null;
    }

    /** The driver's status and shift, the booking in progress, and what the tenant allows (drivers.json). */
    private Response mobileState(int id) {
        JsonObject d = driverById(id), o = new JsonObject(), shift = new JsonObject(), current = null;
        State s = state(id);
        for (JsonObject b : bookings) {
            if (isFor(b, id) && str(b, "BookingStatus").matches("OnRoute|Arrived|InProgress")) {
                current = new JsonObject();
                current.add("Id", b.get("Id"));
                current.add("BookingStatus", b.get("BookingStatus"));
            }
        }
        o.addProperty("DriverStatus", s.status);
        shift.addProperty("ShiftStart", iso(s.shiftStart));
        shift.addProperty("ShiftEnd", iso(s.shiftEnd));
        o.add("CurrentShift", shift);
        o.add("CurrentBooking", current);
        o.addProperty("TenantFlagDownConfig", flag(d, "FlagDown"));
        o.addProperty("IsDriverOnAllocationBreak", s.allocationBreak);
        o.addProperty("SumupMode", str(d, "SumupMode"));
        o.add("SumupDetails", d.get("Sumup"));
        for (String k : "CanDriverHandback CanDriverAmendStops CanDriverCOA DriverConnect CanDriverStartWaiting ShowEstimatedCommissionOnOffer ShowDestinationOnOffer".split(" ")) {
            o.addProperty(k, flag(d.getAsJsonObject("Flags"), k));
        }
        return Response.ok(o);
    }

    /** Available (from Offline: a new shift), OnBreak (on shift only) or Offline (ends the shift); not while on a job. */
    private static Response status(State s, String to) {
        if (to == null || !to.matches("Available|OnBreak|Offline")) return Response.error(400, "Unknown driver status " + to + ".");
        if (s.status.matches("OnJob|Clearing")) return Response.error(409, "The driver is on a job.");
        if (to.equals("OnBreak") && s.status.equals("Offline")) return Response.error(409, "The driver is not on shift.");
        if (to.equals("Offline")) s.shiftStart = s.shiftEnd = null;
        else if (s.status.equals("Offline")) { s.shiftStart = now(); s.shiftEnd = null; }
        s.status = to;
        return new Response(200, "");
    }

    /** The planned end of the current shift: a time after now. */
    private static Response shiftEnd(State s, String end) {
        if (s.status.equals("Offline")) return Response.error(409, "The driver is not on shift.");
        Instant t;
        try { t = Instant.parse(end); } catch (RuntimeException e) { t = null; }
        if (t == null || !t.isAfter(Instant.now())) return Response.error(400, "The shift end must be a time after now.");
        s.shiftEnd = t.truncatedTo(ChronoUnit.SECONDS);
        return new Response(200, "");
    }

    /** A 64x64 PNG drawn here: a filled circle standing in for the driver's photo. */
    private Response photo(String id) {
        if (driverById(Integer.parseInt(id)) == null) return Response.error(404, "No driver " + id + ".");
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1E88E5));
        g.fillOval(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try { javax.imageio.ImageIO.write(img, "png", png); } catch (IOException e) { throw new UncheckedIOException(e); }
        Response res = new Response(200, "");
        res.bytes = png.toByteArray();
        res.type = "image/png";
        return res;
    }

    /** Pickup points of all bookings (the tenant's demand) created in the last N minutes. */
    private Response heatmap(String minutes) {
        long n;
        try { n = Long.parseLong(minutes); } catch (RuntimeException e) { n = 0; }
        if (n <= 0) return Response.error(400, "minutes must be a positive number.");
        Instant since = Instant.now().minus(n, ChronoUnit.MINUTES);
        JsonArray a = new JsonArray();
        for (JsonObject b : bookings) {
            JsonArray stops = b.getAsJsonArray("BookingStops");
            if (Instant.parse(str(b, "Created")).isAfter(since) && stops != null && stops.size() > 0
                    && stops.get(0).getAsJsonObject().has("Latitude")) {
                JsonObject p = new JsonObject();
                p.add("Latitude", stops.get(0).getAsJsonObject().get("Latitude"));
                p.add("Longitude", stops.get(0).getAsJsonObject().get("Longitude"));
                a.add(p);
            }
        }
        return Response.ok(a);
    }

    /** The driver's Allocated bookings still to come, soonest first, with the keys of the app's BookingsResponse. */
    private Response upcoming(int id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : bookings) {
            // A pickup time already passed is still the driver's job to do.
            if (isFor(b, id) && "Allocated".equals(str(b, "BookingStatus"))) list.add(b);
        }
        list.sort(Comparator.comparing(b -> Instant.parse(str(b, "BookedDateTime"))));
        JsonArray a = new JsonArray();
        for (JsonObject b : list) {
            JsonObject o = new JsonObject();
            for (String k : ("Id TenantId LocalId BookingStatus PaymentMethod BookedDateTime AsDirected EstimatedDistance DriverNotes"
                    + " ActualCost DriverCommission ImageUrl JobClearDateTime PassengerSignatureImageUrl SignatureRequired"
                    + " BookingStops FlightInfo BookingTags VehicleType").split(" ")) {
                if (b.has(k)) o.add(k, b.get(k));
            }
            a.add(o);
        }
        return Response.ok(a);
    }

    /** The driver's vehicles from drivers.json, the one driven now marked IsCurrent. */
    private JsonArray vehicles(int id) {
        JsonArray a = new JsonArray(), list = driverById(id).getAsJsonArray("Vehicles");
        for (int i = 0; list != null && i < list.size(); i++) {
            JsonObject v = list.get(i).getAsJsonObject().deepCopy();
            String current = state(id).vehicleId;
            v.addProperty("IsCurrent", current == null ? i == 0 : current.equals(str(v, "Id")));
            a.add(v);
        }
        return a;
    }

    /** Another of the driver's own vehicles becomes the one driven now. */
    private Response chooseVehicle(int id, String vehicleId) {
        for (JsonElement v : vehicles(id)) {
            if (str(v.getAsJsonObject(), "Id").equals(vehicleId)) {
                state(id).vehicleId = vehicleId;
                return done("You now drive " + str(v.getAsJsonObject(), "Registration") + ".");
            }
        }
        return Response.error(404, "Vehicle not found.");
    }

    /** The driver's bookings that are over (Completed or Cancelled), newest first. */
    private Response history(int id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : bookings) {
            if (isFor(b, id) && str(b, "BookingStatus").matches("Completed|Cancelled")) list.add(b);
        }
        list.sort(Comparator.comparing((JsonObject b) -> Instant.parse(str(b, "BookedDateTime"))).reversed());
        JsonArray a = new JsonArray();
        for (JsonObject b : list) a.add(details(b));
        return Response.ok(a);
    }

    JsonObject booking(int driverId, String id) {
        for (JsonObject b : bookings) {
            if (isFor(b, driverId) && str(b, "Id").equals(id)) return b;
        }
        return null;
    }

    /** Any booking by id, whoever drives it, or null. */
    private JsonObject bookingById(String id) {
        for (JsonObject b : bookings) if (str(b, "Id").equals(id)) return b;
        return null;
    }

    /** The booking as sent in full (the app's BookingDetails): all but the stand-in's own keys. */
    private static JsonObject details(JsonObject b) {
        JsonObject o = b.deepCopy();
        o.remove("DriverId");
        o.remove("Created");
        o.remove("EnRouteAfterAccept");
        o.remove("WaitingRate");
        o.addProperty("IsBookingEnRouteAfterAccept", flag(b, "EnRouteAfterAccept"));
        // A booking that has not waited yet has 0 minutes, as the platform sends it.
        if (!o.has("WaitingTime")) o.addProperty("WaitingTime", 0);
        // An untaxed booking says so with 0.
        if (!o.has("TaxAmount")) o.addProperty("TaxAmount", 0.0);
        // Its yes/no marks are always sent: a booking is no street hail and needs no signature unless it says so.
        for (String mark : new String[] {"FlagDown", "SignatureRequired"}) o.addProperty(mark, flag(b, mark));
        return o;
    }

    /** A street hail: an as-directed booking in progress from the given pickup; the driver goes OnJob. */
    private Response flagDown(int id, JsonObject in) {
        if (!flag(driverById(id), "FlagDown")) return Response.error(403, "Flag-down bookings are not enabled.");
        State s = state(id);
        if (!s.status.equals("Available")) return Response.error(409, "The driver must be available to start a flag-down.");
        long maxId = 0, maxLocal = 0;
        for (JsonObject b : bookings) {
            maxId = Math.max(maxId, Long.parseLong(str(b, "Id")));
            maxLocal = Math.max(maxLocal, b.get("LocalId").getAsLong());
        }
        JsonObject b = new JsonObject(), stop = new JsonObject();
        JsonArray stops = new JsonArray();
        b.addProperty("DriverId", id);
        b.addProperty("Id", String.valueOf(maxId + 1));
        b.addProperty("LocalId", maxLocal + 1);
        b.addProperty("FlagDown", true);
        b.addProperty("AsDirected", true);
        b.addProperty("BookingStatus", "InProgress");
        b.addProperty("BookedDateTime", now().toString());
        b.addProperty("PaymentMethod", "Cash");
        stop.addProperty("StopSummary", "Flag-down pickup");
        if (str(in, "PickupLatitude") != null) stop.addProperty("Latitude", in.get("PickupLatitude").getAsDouble());
        if (str(in, "PickupLongitude") != null) stop.addProperty("Longitude", in.get("PickupLongitude").getAsDouble());
        stops.add(stop);
        b.add("BookingStops", stops);
        b.addProperty("Created", now().toString());
        bookings.add(b);
        s.status = "OnJob";
        return Response.ok(details(b));
    }

    /** The driver's own offer, or null (another driver's offer counts as unknown). */
    private Offer ownOffer(int id, String offerId) {
        Offer f = offerId == null ? null : offers.get(offerId);
        return f != null && f.driverId == id ? f : null;
    }

    static Response done(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", true);
        o.addProperty("Message", message);
        return Response.ok(o);
    }

    /** The phone showed the offer: Offered becomes Read. */
    private Response readOffer(int id, String offerId) {
        Offer f = ownOffer(id, offerId);
        if (f == null) return Response.error(404, "Offer not found.");
        if (f.state.equals("Offered")) f.state = "Read";
        return done("Offer read.");
    }

    /**
     * The driver takes the offered booking: it becomes theirs, Allocated (OnRoute at once when it starts
     * en route after accept, and the driver goes OnJob). Refusals are HTTP 500: the app shows their message.
     */
    private Response acceptOffer(int id, String offerId) {
        Offer f = ownOffer(id, offerId);
        if (f == null) return Response.error(404, "Offer not found.");
        if (f.state.equals("Rejected")) return Response.error(500, "This offer was rejected.");
        if (!Instant.now().isBefore(f.expires)) return Response.error(500, "This offer has expired.");
        JsonObject b = bookingById(f.bookingId);
        if (b.has("DriverId") || !"Unallocated".equals(str(b, "BookingStatus"))) return Response.error(500, "This booking has already been taken.");
        b.addProperty("DriverId", id);
        b.addProperty("BookingStatus", flag(b, "EnRouteAfterAccept") ? "OnRoute" : "Allocated");
        if (flag(b, "EnRouteAfterAccept")) state(id).status = "OnJob";
        f.state = "Accepted";
        return done("Booking accepted.");
    }

    /** The driver declines an offer not yet accepted. */
    private Response rejectOffer(int id, String offerId) {
        Offer f = ownOffer(id, offerId);
        if (f == null) return Response.error(404, "Offer not found.");
        if (f.state.equals("Accepted")) return Response.error(500, "This offer was already accepted.");
        f.state = "Rejected";
        return done("Booking rejected.");
    }

    /** Keeps the driver's last position from the phone (socket SEND_LOCATION: Latitude, Longitude). */
    synchronized void located(int id, JsonObject fix) {
        if (str(fix, "Latitude") != null && str(fix, "Longitude") != null) state(id).fix = fix;
    }

    /**
     * The platform offers an Unallocated booking to a driver for the given seconds (negative: already
     * expired). Answers the data of the push message (type NEW_BOOKING_OFFER, payload as a JSON string).
     */
    synchronized Response offer(int driverId, String bookingId, long seconds) {
        if (driverById(driverId) == null) return Response.error(409, "No driver " + driverId + ".");
        JsonObject b = bookingById(bookingId);
        if (b == null || b.has("DriverId") || !"Unallocated".equals(str(b, "BookingStatus"))) {
            return Response.error(409, "Booking " + bookingId + " is not waiting for a driver.");
        }
        Offer f = new Offer();
        f.id = String.valueOf(7001 + offers.size());
        f.bookingId = bookingId;
        f.driverId = driverId;
        f.expires = now().plusSeconds(seconds);
        offers.put(f.id, f);
        JsonArray stops = b.getAsJsonArray("BookingStops");
        JsonObject first = stops.get(0).getAsJsonObject(), last = stops.get(stops.size() - 1).getAsJsonObject();
        Instant booked = Instant.parse(str(b, "BookedDateTime"));
        double distance = b.has("EstimatedDistance") ? b.get("EstimatedDistance").getAsDouble() : 0;
        JsonObject p = new JsonObject();
        p.addProperty("BookingId", bookingId);
        p.addProperty("OfferId", f.id);
        p.addProperty("PickupTime", Math.max(0, Math.round((booked.toEpochMilli() - System.currentTimeMillis()) / 60000.0)));
        p.addProperty("PickupDistance", pickupDistance(driverId, first));
        p.add("LocalId", b.get("LocalId"));
        p.addProperty("BookedDateTime", str(b, "BookedDateTime"));
        p.addProperty("PickupStopSummary", str(first, "StopSummary"));
        p.addProperty("DropoffStopSummary", str(last, "StopSummary"));
        p.addProperty("EstimatedDistance", distance);
        p.addProperty("EstimatedDuration", Math.round(distance * 3)); // city traffic: about 20 km/h
        p.addProperty("Stops", stops.size());
        p.addProperty("VehicleTypeName", str(b, "VehicleType"));
        p.add("DriverCommission", b.get("DriverCommission"));
        p.addProperty("Expires", f.expires.toString());
        p.addProperty("IsBookingEnRouteAfterAccept", flag(b, "EnRouteAfterAccept"));
        JsonObject push = new JsonObject();
        push.addProperty("type", "NEW_BOOKING_OFFER");
        push.addProperty("payload", p.toString());
        return Response.ok(push);
    }

    /**
     * Straight-line km (1 decimal) to the pickup: from the driver's last position, else from the pickup
     * of the driver's latest booking that has begun; 0 when neither is known.
     */
    private double pickupDistance(int driverId, JsonObject pickup) {
        JsonObject from = null;
        Instant latest = null;
        for (JsonObject b : bookings) {
            Instant t = Instant.parse(str(b, "BookedDateTime"));
            JsonArray stops = b.getAsJsonArray("BookingStops");
            if (isFor(b, driverId) && !t.isAfter(Instant.now()) && (latest == null || t.isAfter(latest))
                    && stops != null && stops.size() > 0 && stops.get(0).getAsJsonObject().has("Latitude")) {
                latest = t;
                from = stops.get(0).getAsJsonObject();
            }
        }
        if (state(driverId).fix != null) from = state(driverId).fix;
        if (from == null || !pickup.has("Latitude")) return 0;
        double la1 = Math.toRadians(from.get("Latitude").getAsDouble()), la2 = Math.toRadians(pickup.get("Latitude").getAsDouble());
        double dLa = la2 - la1, dLo = Math.toRadians(pickup.get("Longitude").getAsDouble() - from.get("Longitude").getAsDouble());
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return Math.round(2 * 6371 * Math.asin(Math.sqrt(h)) * 10) / 10.0; // haversine, earth radius 6371 km
    }

    /** The steps of a ride on the caller's own booking; a step out of order is 409 "Incorrect booking state". */
    private Response bookingAction(int id, String bookingId, String action, JsonObject in) {
        JsonObject b = booking(id, bookingId);
        if (b == null) return Response.error(404, "Booking not found.");
        String status = str(b, "BookingStatus");
        switch (action) {
            case "PUT status":
                return rideStatus(id, b, str(in, "status"));
            case "PUT next-stop":
                return nextStop(b, str(in, "nextStop"));
            case "PUT waiting-time":
                return waitingTime(b, number(in, "waitingTime"));
            case "POST complete-as-directed": {
                if (!flag(b, "AsDirected") || !status.equals("InProgress")) return wrongState();
                Double la = number(in, "latitude"), lo = number(in, "longitude");
                if (!isPoint(la, lo)) return Response.error(400, "latitude and longitude are required.");
                drop(id, b, "Dropped as directed", la, lo);
                return done("Booking completed.");
            }
            case "POST flag-down/complete": {
                if (!flag(b, "FlagDown") || !status.equals("InProgress")) return wrongState();
                Double la = number(in, "DropLatitude"), lo = number(in, "DropLongitude");
                if (!isPoint(la, lo)) return Response.error(400, "DropLatitude and DropLongitude are required.");
                String summary = str(in, "DropStopSummary");
                drop(id, b, summary == null || summary.isBlank() ? "Dropped as directed" : summary, la, lo);
                JsonObject o = new JsonObject();
                o.add("Id", b.get("Id"));
                o.add("ActualCost", b.get("ActualCost"));
                return Response.ok(o);
            }
            case "PUT flag-down/cost": {
                // The driver may correct the fare of a finished street hail.
                if (!flag(b, "FlagDown") || !status.equals("Completed")) return wrongState();
                Double cost = number(in, "actualCost");
                if (cost == null || cost < 0) return Response.error(400, "Enter a valid amount.");
                b.addProperty("ActualCost", round2(cost));
                return done("Fare saved.");
            }
            case "POST coa":
                // Cancel on arrival: the passenger did not show.
                if (!status.equals("Arrived")) return wrongState();
                b.addProperty("BookingStatus", "Cancelled");
                b.addProperty("JobClearDateTime", now().toString());
                free(id);
                return done("Booking Cancelled: passenger did not show.");
            case "POST hand-back":
                // Back to the office for another driver; frees the driver only if this was the job under way.
                if (!status.matches("Allocated|OnRoute|Arrived")) return wrongState();
                b.remove("DriverId");
                b.addProperty("BookingStatus", "Unallocated");
                if (!status.equals("Allocated")) free(id);
                return done("Booking Cancelled: handed back to the office.");
            case "POST stops":
            case "PUT stops": {
                // A stop added on the way (before the drop-off) or a stop after the pickup changed; the
                // address or postcode typed is looked up among the places this platform knows.
                if (!status.equals("InProgress")) return wrongState();
                JsonObject place = place(str(in, "stop"));
                if (place == null) return Response.error(400, "No address found for \"" + str(in, "stop") + "\".");
                JsonArray stops = b.getAsJsonArray("BookingStops"), changed = new JsonArray();
                boolean add = action.startsWith("POST");
                Double index = number(in, "index");
                if (!add && (index == null || index < 1 || index >= stops.size())) return Response.error(400, "No stop " + str(in, "index") + " to amend.");
                for (int i = 0; i < stops.size(); i++) {
                    if (add && i == stops.size() - 1) changed.add(place);
                    changed.add(!add && i == index.intValue() ? place : stops.get(i));
                }
                b.add("BookingStops", changed);
                return done(add ? "Stop added." : "Stop amended.");
            }
            case "POST passenger-callback":
                callbacks.merge(bookingId, 1, Integer::sum);
                return done("The office will call the passenger.");
            case "POST can-start": {
                // The rule is the time alone (from 60 minutes before pickup); the position sent is not checked.
                Instant from = Instant.parse(str(b, "BookedDateTime")).minus(60, ChronoUnit.MINUTES);
                boolean ok = status.equals("Allocated") && !Instant.now().isBefore(from);
                JsonObject o = new JsonObject();
                o.addProperty("Success", ok);
                o.addProperty("Message", ok ? "The booking may start now." : !status.equals("Allocated")
                        ? "Only an allocated booking can be started." : "The booking can start from " + from + ".");
                return Response.ok(o);
            }
            default:
                return Response.error(404, "No route " + action + " for booking " + bookingId + ".");
        }
    }

    static Response wrongState() { return Response.error(409, "Incorrect booking state"); }

    /** The next step of the ride (server status or the app's stage label); OnRoute puts the driver OnJob, Completed frees them. */
    private Response rideStatus(int id, JsonObject b, String to) {
        if (to == null) return wrongState();
        to = STAGES.getOrDefault(to, to);
        // A ride started from the phone's bookings list reaches the pickup with no OnRoute step sent.
        boolean unannounced = to.equals("Arrived") && "Allocated".equals(str(b, "BookingStatus"));
        if (!str(b, "BookingStatus").equals(STEP_FROM.get(to)) && !unannounced) return wrongState();
        b.addProperty("BookingStatus", to);
        if (to.equals("OnRoute") || unannounced) state(id).status = "OnJob";
        if (to.equals("Completed")) {
            b.addProperty("JobClearDateTime", now().toString());
            free(id);
        }
        return done("Booking " + to + ".");
    }

    /** A multi-stop journey heads for a later stop (index into BookingStops, never back, never the pickup). */
    private static Response nextStop(JsonObject b, String index) {
        if (!"InProgress".equals(str(b, "BookingStatus"))) return wrongState();
        int stops = b.getAsJsonArray("BookingStops").size(), at = b.has("NextStop") ? Integer.parseInt(str(b, "NextStop")) : 1, i;
        try { i = Integer.parseInt(index == null ? "" : index.trim()); } catch (NumberFormatException e) { i = -1; }
        if (i < at || i >= stops) return Response.error(400, "No stop " + index + " ahead on this booking.");
        b.addProperty("NextStop", String.valueOf(i)); // BookingDetails holds it as text
        return done("Heading for stop " + i + ".");
    }

    /** Adds whole minutes of waiting and prices all of them at the booking's rate; answers the booking. */
    private static Response waitingTime(JsonObject b, Double minutes) {
        if (!str(b, "BookingStatus").matches("Arrived|InProgress")) return wrongState();
        if (minutes == null || minutes < 0 || minutes > 1440 || minutes != Math.floor(minutes)) {
            return Response.error(400, "waitingTime must be whole minutes.");
        }
        int total = (b.has("WaitingTime") ? b.get("WaitingTime").getAsInt() : 0) + minutes.intValue();
        double cost = round2(total * (b.has("WaitingRate") ? b.get("WaitingRate").getAsDouble() : WAITING_RATE));
        b.addProperty("WaitingTime", total);
        b.addProperty("WaitingTimeInSeconds", total * 60);
        b.addProperty("WaitingCost", (float) cost);
        b.addProperty("WaitingTotal", cost);
        b.addProperty("WaitingTax", 0.0); // waiting is not taxed here; the app adds WaitingTax whenever WaitingTotal is sent
        return Response.ok(details(b));
    }

    /** Ends a ride where the driver is: a last stop there, the fare from the pickup, Completed; the driver is free. */
    private void drop(int id, JsonObject b, String summary, double la, double lo) {
        JsonArray stops = b.getAsJsonArray("BookingStops");
        JsonObject stop = new JsonObject();
        b.addProperty("ActualCost", fare(b, la, lo));
        stop.addProperty("StopSummary", summary);
        stop.addProperty("Latitude", la);
        stop.addProperty("Longitude", lo);
        stops.add(stop);
        b.addProperty("BookingStatus", "Completed");
        b.addProperty("JobClearDateTime", now().toString());
        free(id);
    }

    /** A known stop (of any booking) whose summary, first address line or postcode is the text, or null. */
    private JsonObject place(String text) {
        for (JsonObject b : bookings) {
            for (JsonElement e : b.getAsJsonArray("BookingStops")) {
                for (String k : new String[] {"StopSummary", "Address1", "Postcode"}) {
                    if (text != null && text.trim().equalsIgnoreCase(str(e.getAsJsonObject(), k))) return e.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }

    /** The fare from the pickup to the point, straight line. */
    private static double fare(JsonObject b, double la, double lo) {
        JsonObject first = b.getAsJsonArray("BookingStops").get(0).getAsJsonObject();
        return tariff(first.has("Latitude") ? metres(first.get("Latitude").getAsDouble(), first.get("Longitude").getAsDouble(), la, lo) : 0);
    }

    /** The tariff for the metres driven: 3.00 flag fall and 2.00 a km. */
    static double tariff(double metres) {
        return round2(3.0 + 2.0 * metres / 1000);
    }

    /** The driver's job is over: OnJob becomes Available. */
    private void free(int id) { if (state(id).status.equals("OnJob")) state(id).status = "Available"; }

    /** A finite number sent as a JSON number or as text, or null. */
    static Double number(JsonObject o, String key) {
        try {
            double v = Double.parseDouble(str(o, key).trim());
            return Double.isFinite(v) ? v : null;
        } catch (RuntimeException e) { return null; }
    }

    private static boolean isPoint(Double la, Double lo) { return la != null && lo != null && Math.abs(la) <= 90 && Math.abs(lo) <= 180; }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }

    /** Great-circle metres between two points (haversine, earth radius 6371 km). */
    static double metres(double la1, double lo1, double la2, double lo2) {
        double a = Math.toRadians(la1), z = Math.toRadians(la2), dLo = Math.toRadians(lo2 - lo1);
        double h = Math.pow(Math.sin((z - a) / 2), 2) + Math.cos(a) * Math.cos(z) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    /**
     * Routing host (GraphHopper's reply shape): a straight route through the given "lat,lng" points in Great Britain, each leg
     * cut into 10 steps, driven at 30 km/h. Points go as an encoded polyline; one instruction a leg, then the arrival.
     */
    private static Response route(Request r) {
        List<double[]> at = new ArrayList<>();
        try {
            for (String p : r.all("point")) {
                String[] ll = p.split(",");
                double la = Double.parseDouble(ll[0].trim()), lo = Double.parseDouble(ll[1].trim());
                if (ll.length != 2 || !isPoint(la, lo)) throw new IllegalArgumentException(p);
                // The road map loaded covers Great Britain only.
                if (la < 49.8 || la > 60.9 || lo < -8.7 || lo > 1.8) return Response.error(400, "Point " + at.size() + " is out of bounds: " + p);
                at.add(new double[] {la, lo});
            }
        } catch (RuntimeException e) { at.clear(); }
        if (at.size() < 2) return Response.error(400, "Two points are needed.");
        List<double[]> line = new ArrayList<>(List.of(at.get(0)));
        JsonArray steps = new JsonArray();
        double total = 0;
        for (int i = 1; i < at.size(); i++) {
            double[] a = at.get(i - 1), z = at.get(i);
            double m = metres(a[0], a[1], z[0], z[1]);
            for (int k = 1; k <= 10; k++) line.add(new double[] {a[0] + (z[0] - a[0]) * k / 10, a[1] + (z[1] - a[1]) * k / 10});
            // GraphHopper's instructions also carry a sign for the turn and a street_name, but
            // these steps carry only text, distance, time and interval.
            steps.add(step("Continue", m, line.size() - 11, line.size() - 1));
            total += m;
        }
        steps.add(step("Arrive at destination", 0, line.size() - 1, line.size() - 1));
        JsonObject path = new JsonObject(), o = new JsonObject();
        path.addProperty("distance", Math.round(total * 10) / 10.0);
        path.addProperty("time", drive(total));
        path.addProperty("points_encoded", true);
        path.addProperty("points", polyline(line));
        path.add("instructions", steps);
        JsonArray paths = new JsonArray();
        paths.add(path);
        // GraphHopper's reply also has an info object, and each path has a bbox and
        // snapped_waypoints, but none of these is sent here.
        o.add("paths", paths);
        return Response.ok(o);
    }

    /** Milliseconds to drive the metres at 30 km/h. */
    private static long drive(double metres) { return Math.round(metres / (30 / 3.6) * 1000); }

    /** One routing instruction over the point indexes [from, to]. */
    private static JsonObject step(String text, double metres, int from, int to) {
        JsonObject s = new JsonObject();
        JsonArray interval = new JsonArray();
        interval.add(from);
        interval.add(to);
        s.addProperty("text", text);
        s.addProperty("distance", Math.round(metres * 10) / 10.0);
        s.addProperty("time", drive(metres));
        s.add("interval", interval);
        return s;
    }

    /** The points as an encoded polyline (the public algorithm: 1e-5 degrees, deltas, zig-zag, 5-bit chunks + 63). */
    static String polyline(List<double[]> points) {
        StringBuilder s = new StringBuilder();
        long lastLa = 0, lastLo = 0;
        for (double[] p : points) {
            long la = Math.round(p[0] * 1e5), lo = Math.round(p[1] * 1e5);
            for (long v : new long[] {la - lastLa, lo - lastLo}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) s.append((char) ((0x20 | (v & 0x1f)) + 63));
                s.append((char) (v + 63));
            }
            lastLa = la;
            lastLo = lo;
        }
        return s.toString();
    }

    static final Gson GSON = new Gson();
}
