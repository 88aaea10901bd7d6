package com.excel.cab9.driversapp.stub;

import static com.excel.cab9.driversapp.stub.PlatformApi.str;

import com.excel.cab9.driversapp.stub.PlatformApi.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the platform's job pool (bookings open to drivers' bids), kept in memory: the jobs come
 * from stubs/server/jobpool.json (times relative to start-up; "ArchivedBy" lists drivers who archived a
 * job, "TakenBy" the driver a job has gone to). A fixed-price job goes to the first driver who bids on
 * it; an auction job collects each driver's own amount. Each driver's bids and archived jobs live here.
 * PlatformApi.handle hands on the /v1.1/job-pool paths with the caller's driver id.
 */
final class JobPoolApi {
    /** Nearby jobs: pickups within 10 km of the driver, nearest first. */
    static final double NEARBY_METRES = 10_000;
    /** Recent jobs: put in the pool within the last two hours, newest first. */
    static final long RECENT_MINUTES = 120;
    private static final Pattern JOB = Pattern.compile("(GET|POST) /v1\\.1/job-pool/(\\d{1,9})/(bid|archive|can-bid|price)");

    private final List<JsonObject> jobs = new ArrayList<>();
    /** Job id -> driver id -> amount bid. */
    private final Map<String, Map<Integer, Double>> bids = new HashMap<>();
    private final Map<Integer, Set<String>> archived = new HashMap<>();

    JobPoolApi(Path file) throws IOException {
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
            JsonObject j = e.getAsJsonObject();
            j.addProperty("BookedDateTime", now.plus(j.remove("BookedInMinutes").getAsLong(), ChronoUnit.MINUTES).toString());
            j.addProperty("Created", now.minus(j.remove("CreatedMinutesAgo").getAsLong(), ChronoUnit.MINUTES).toString());
            JsonElement by = j.remove("ArchivedBy");
            for (JsonElement d : by == null ? new JsonArray() : by.getAsJsonArray()) archived(d.getAsInt()).add(str(j, "Id"));
            jobs.add(j);
        }
    }

    Response handle(int driver, PlatformApi.Request r, JsonObject in) {
        String route = r.method + " " + r.path;
        Matcher m = JOB.matcher(route);
        if (m.matches()) {
            JsonObject j = job(m.group(2));
            if (j == null) return Response.error(404, "Job not found.");
            switch (m.group(1) + " " + m.group(3)) {
                case "POST bid":
                    return bid(driver, j, in.has("amount") && !in.get("amount").isJsonNull() ? in.get("amount").getAsDouble() : null);
                case "POST archive":
                    archived(driver).add(str(j, "Id"));
                    return PlatformApi.done("Job archived.");
                case "GET can-bid": {
                    JsonObject o = new JsonObject();
                    o.addProperty("Success", isOpen(j));
                    o.addProperty("Message", isOpen(j) ? "The job is open for bids." : "This job is no longer open for bids.");
                    return Response.ok(o);
                }
                case "GET price":
                    return new Response(200, String.valueOf(price(j)));
                default:
                    return Response.error(405, "No route " + route);
            }
        }
        try {
            switch (route) {
                case "GET /v1.1/job-pool":
                    return page(j -> open(driver, j), r.query.get("pageNumber"), r.query.get("records"), r.query.get("startDate"), r.query.get("endDate"), driver);
                case "POST /v1.1/job-pool/offered":
                    return page(j -> bidOf(driver, j) != null, str(in, "PageNumber"), str(in, "Records"), str(in, "StartDate"), str(in, "EndDate"), driver);
                case "POST /v1.1/job-pool/archived":
                    return page(j -> archived(driver).contains(str(j, "Id")), str(in, "PageNumber"), str(in, "Records"), str(in, "StartDate"), str(in, "EndDate"), driver);
                case "GET /v1.1/job-pool/recent": {
                    Instant since = Instant.now().minus(RECENT_MINUTES, ChronoUnit.MINUTES);
                    List<JsonObject> list = new ArrayList<>();
                    for (JsonObject j : jobs) if (open(driver, j) && Instant.parse(str(j, "Created")).isAfter(since)) list.add(j);
                    list.sort(Comparator.comparing((JsonObject j) -> str(j, "Created")).reversed());
                    return rows(list, driver);
                }
                case "GET /v1.1/job-pool/nearby": {
                    double la = Double.parseDouble(r.query.get("latitude")), lo = Double.parseDouble(r.query.get("longitude"));
                    Map<JsonObject, Double> away = new HashMap<>();
                    for (JsonObject j : jobs) {
                        JsonObject p = j.getAsJsonArray("BookingStops").get(0).getAsJsonObject();
                        double metres = PlatformApi.metres(la, lo, p.get("Latitude").getAsDouble(), p.get("Longitude").getAsDouble());
                        if (open(driver, j) && metres <= NEARBY_METRES) away.put(j, metres);
                    }
                    List<JsonObject> list = new ArrayList<>(away.keySet());
                    list.sort(Comparator.comparing(away::get));
                    return rows(list, driver);
                }
                default:
                    return Response.error(404, "No route " + route);
            }
        } catch (RuntimeException e) {
            return Response.error(400, "Paging needs a page number, a record count and ISO start and end dates; nearby needs a latitude and longitude.");
        }
    }

    private Set<String> archived(int driver) { return archived.computeIfAbsent(driver, k -> new HashSet<>()); }

    private Double bidOf(int driver, JsonObject j) { return bids.getOrDefault(str(j, "Id"), Map.of()).get(driver); }

    private JsonObject job(String id) {
        for (JsonObject j : jobs) if (str(j, "Id").equals(id)) return j;
        return null;
    }

    /** Still taking bids: nobody has taken it and its pickup is still to come. */
    private static boolean isOpen(JsonObject j) {
        return !j.has("TakenBy") && Instant.parse(str(j, "BookedDateTime")).isAfter(Instant.now());
    }

    /** A job for the driver's nearby, new and recent lists: open, and neither archived nor bid on by them. */
    private boolean open(int driver, JsonObject j) {
        return isOpen(j) && !archived(driver).contains(str(j, "Id")) && bidOf(driver, j) == null;
    }

    /** The tariff along the stops in a straight line. */
    private static double price(JsonObject j) {
        JsonArray stops = j.getAsJsonArray("BookingStops");
        double metres = 0;
        for (int i = 1; i < stops.size(); i++) {
            JsonObject a = stops.get(i - 1).getAsJsonObject(), z = stops.get(i).getAsJsonObject();
            metres += PlatformApi.metres(a.get("Latitude").getAsDouble(), a.get("Longitude").getAsDouble(), z.get("Latitude").getAsDouble(), z.get("Longitude").getAsDouble());
        }
        return PlatformApi.tariff(metres);
    }

    /**
     * A fixed-price job is taken at its price by the first bid; an auction job takes the driver's
     * amount (a later bid replaces the earlier one). A job no longer open is refused.
     */
    private Response bid(int driver, JsonObject j, Double amount) {
        if (!isOpen(j)) return Response.error(409, "This job is no longer open for bids.");
        if (!j.get("IsAuctionBooking").getAsBoolean()) {
            amount = j.get("Amount").getAsDouble();
            j.addProperty("TakenBy", driver);
        } else if (amount == null || !(amount > 0)) {
            return Response.error(400, "Enter the amount you bid.");
        }
        bids.computeIfAbsent(str(j, "Id"), k -> new HashMap<>()).put(driver, amount);
        archived(driver).remove(str(j, "Id"));
        return PlatformApi.done(String.format("Bid of %.2f placed.", amount));
    }

    /** The jobs the filter keeps, booked between the dates, soonest first, one page of them. */
    private Response page(Predicate<JsonObject> filter, String page, String records, String from, String to, int driver) {
        int n = Integer.parseInt(page), size = Integer.parseInt(records);
        Instant start = Instant.parse(from), end = Instant.parse(to);
        if (n < 1 || size < 1) throw new IllegalArgumentException(page + " " + records);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject j : jobs) {
            Instant booked = Instant.parse(str(j, "BookedDateTime"));
            if (filter.test(j) && !booked.isBefore(start) && !booked.isAfter(end)) list.add(j);
        }
        list.sort(Comparator.comparing(j -> str(j, "BookedDateTime")));
        return rows(list.subList(Math.min(list.size(), (n - 1) * size), Math.min(list.size(), n * size)), driver);
    }

    /**
     * The jobs as the app's JobPoolBidding reads them: the booked time without a zone, and as Amount
     * the driver's own bid where there is one; the stand-in's own keys stay here.
     */
    private Response rows(List<JsonObject> list, int driver) {
        JsonArray a = new JsonArray();
        for (JsonObject j : list) {
            JsonObject o = j.deepCopy();
            o.remove("Created");
            o.remove("TakenBy");
            o.addProperty("BookedDateTime", str(j, "BookedDateTime").replace("Z", ""));
            if (bidOf(driver, j) != null) o.addProperty("Amount", bidOf(driver, j));
            a.add(o);
        }
        return Response.ok(a);
    }
}
