package com.excel.cab9.driversapp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the platform API's end of a ride: the passenger's signature (a multipart PNG, kept
 * and served back at the booking's PassengerSignatureImageUrl), the passenger's rating, and the card
 * payments taken on the card reader (SumUp success or failure), recorded on the booking as
 * CardPaymentStatus and a CardPayments list. Every call but the signature image needs the driver's token.
 */
final class RideEndApi {
    private static final Pattern ROUTE = Pattern.compile("nodejs-api (GET|POST) /v1\\.(?:1/bookings/(\\d{1,9})/(signature\\.png|signature|rating)"
            + "|4/tp-api/incar-payments/sumup/(success|failure))");

    private final PlatformApi api;
    /** PNG bytes of each booking's signature, by booking id. */
    private final Map<String, byte[]> signatures = new HashMap<>();

    RideEndApi(PlatformApi api) { this.api = api; }

    boolean serves(String route) { return ROUTE.matcher(route).matches(); }

    PlatformApi.Response handle(String route, PlatformApi.Request r, Integer driverId) {
        Matcher m = ROUTE.matcher(route);
        m.matches();
        String call = m.group(1) + " " + (m.group(3) != null ? m.group(3) : m.group(4));
        if (call.equals("GET signature.png")) {
            // A plain image link, as Picasso loads it: no token.
            if (!signatures.containsKey(m.group(2))) return PlatformApi.Response.error(404, "No signature for booking " + m.group(2) + ".");
            PlatformApi.Response png = new PlatformApi.Response(200, "");
            png.bytes = signatures.get(m.group(2));
            png.type = "image/png";
            return png;
        }
        if (driverId == null) return PlatformApi.Response.error(401, "Authorization has been denied for this request.");
        JsonObject in = PlatformApi.json(r.body);
        JsonObject b = api.booking(driverId, m.group(2) != null ? m.group(2) : PlatformApi.str(in, "BookingId"));
        if (b == null) return PlatformApi.Response.error(404, "Booking not found.");
        switch (call) {
            case "POST signature":
                return signature(b, r);
            case "POST rating": {
                Double stars = PlatformApi.number(in, "rating");
                if (!"Completed".equals(PlatformApi.str(b, "BookingStatus"))) return PlatformApi.wrongState();
                if (stars == null || stars < 1 || stars > 5 || stars != Math.floor(stars)) return PlatformApi.Response.error(400, "rating must be 1 to 5 stars.");
                b.addProperty("PassengerRating", stars.intValue());
                return PlatformApi.done("Passenger rated " + stars.intValue() + " of 5.");
            }
            case "POST success":
            case "POST failure":
                return payment(b, driverId, call.endsWith("success"), in);
            default:
                return PlatformApi.Response.error(404, "No route " + route);
        }
    }

    /** The multipart part "signature" must be a readable PNG; it becomes the booking's signature image. */
    private PlatformApi.Response signature(JsonObject b, PlatformApi.Request r) {
        byte[] png = part(r, "signature");
        BufferedImage image = null;
        try {
            if (png != null && png.length > 8 && new String(png, 1, 3, StandardCharsets.ISO_8859_1).equals("PNG")) {
                image = ImageIO.read(new ByteArrayInputStream(png));
            }
        } catch (IOException e) {
            image = null;
        }
        if (image == null) return PlatformApi.Response.error(400, "The signature must be a PNG image.");
        String id = PlatformApi.str(b, "Id");
        signatures.put(id, png);
        b.addProperty("PassengerSignatureImageUrl", "https://nodejs-api.taxiplatform.example/v1.1/bookings/" + id + "/signature.png");
        return PlatformApi.done("Signature saved (" + image.getWidth() + "x" + image.getHeight() + ").");
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    private static byte[] part(PlatformApi.Request r, String name) {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0 || r.raw == null) return null;
        String boundary = "--" + type.substring(at + 9).replace("\"", "").trim();
        // ISO-8859-1 maps every byte to one char and back, so the image bytes survive the split.
        for (String p : new String(r.raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int body = p.indexOf("\r\n\r\n");
            if (body > 0 && p.substring(0, body).contains("name=\"" + name + "\"") && p.endsWith("\r\n")) {
                return p.substring(body + 4, p.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /**
     * A card payment's outcome from the phone: the success path takes SUCCESSFUL or PENDING, the failure
     * path any other status. The amount must be a positive number; the driver must be the caller.
     */
    private static PlatformApi.Response payment(JsonObject b, int driverId, boolean success, JsonObject in) {
        String status = PlatformApi.str(in, "Status");
        Double amount = PlatformApi.number(in, "Amount");
        if (status == null || success != status.matches("SUCCESSFUL|PENDING")) {
            return PlatformApi.Response.error(400, "Status " + status + " does not belong on the " + (success ? "success" : "failure") + " path.");
        }
        if (amount == null || amount <= 0) return PlatformApi.Response.error(400, "Amount must be a positive number.");
        if (!String.valueOf(driverId).equals(PlatformApi.str(in, "DriverId"))) return PlatformApi.Response.error(403, "DriverId is not the caller.");
        JsonObject p = new JsonObject();
        p.addProperty("Status", status);
        p.addProperty("Amount", PlatformApi.round2(amount));
        p.addProperty("TransactionInfo", PlatformApi.str(in, "TransactionInfo"));
        if (!b.has("CardPayments")) b.add("CardPayments", new JsonArray());
        b.getAsJsonArray("CardPayments").add(p);
        // A booking once paid stays paid; a later failed attempt does not undo it.
        if (success || !"Success".equals(PlatformApi.str(b, "CardPaymentStatus"))) b.addProperty("CardPaymentStatus", success ? "Success" : "Failed");
        return PlatformApi.done("Card payment " + status + " of " + PlatformApi.round2(amount) + " recorded for booking " + PlatformApi.str(b, "Id") + ".");
    }
}
