/*
 * Turns one routing reply into a flat list of per-point maps whose values are all strings. parse
 * first hands the route time to the CustomDirection singleton, then decodes the points, then
 * attaches to each point the instruction whose interval covers its index. No state is kept between
 * calls, so one parser can serve any number of replies.
 */
package com.caltelin.driverapp.bookings.utils;

import com.caltelin.driverapp.bookings.models.maps.DirectionUtils;
import com.caltelin.driverapp.common.models.CustomDirection;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parses the routing service's reply to a "route?point=..&point=..&type=json" request. The first
 * entry of "paths" is the route: its "points" are either an encoded polyline (the default) or a
 * GeoJSON LineString whose coordinates are [longitude, latitude], and its "instructions" each cover
 * the point indexes of their "interval" with a "text", a "distance" in metres and a "time" in
 * milliseconds. The route's whole "time" goes to the registered ride screen through CustomDirection,
 * which shows it as the ETA.
 */
public class DirectionsJSONParser {

    /**
     * Returns the route's points in driving order. Each entry is a HashMap with "lat", "lng" and,
     * from the instruction covering that point, "instructions", "distance" and "duration". The
     * declared element type is kept for the callers, which read every entry as such a map. A reply
     * without a path gives an empty list.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        // The list is raw so that HashMap entries fit the declared nested-list return type.
        // Callers cast each element back to a map.
        List points = new ArrayList<>();
        JSONArray paths = jObject.optJSONArray("paths");
        // For an empty reply CustomDirection is not updated, so the last time it received stays in
        // place.
        if (paths == null || paths.length() == 0) {
            return points;
        }
        JSONObject path = paths.getJSONObject(0);

        DirectionUtils directionUtils = new DirectionUtils();
        // getLong throws JSONException when "time" is missing. That happens before any point is
        // read, so such a reply yields no list at all.
        directionUtils.setDuration(String.valueOf(path.getLong("time")));
        CustomDirection.getInstance().setDirectionsData(directionUtils);

        List<LatLng> routePoints = new ArrayList<>();
        Object encodedOrLine = path.get("points");
        if (encodedOrLine instanceof String) {
            // PolyUtil.decode reads the standard encoded polyline format straight into LatLng
            // points in driving order.
            routePoints = PolyUtil.decode((String) encodedOrLine);
        } else {
            JSONArray coordinates = ((JSONObject) encodedOrLine).getJSONArray("coordinates");
            for (int i = 0; i < coordinates.length(); i++) {
                JSONArray coordinate = coordinates.getJSONArray(i);
                // Index 1 is the latitude and index 0 the longitude, as GeoJSON orders them. For
                // example, [13.4, 52.5] becomes LatLng(52.5, 13.4).
                routePoints.add(new LatLng(coordinate.getDouble(1), coordinate.getDouble(0)));
            }
        }

        JSONArray instructions = path.optJSONArray("instructions");
        // Each point scans the whole instruction array, so the work grows with points times
        // instructions.
        for (int i = 0; i < routePoints.size(); i++) {
            HashMap<String, String> point = new HashMap<>();
            point.put("lat", Double.toString(routePoints.get(i).latitude));
            point.put("lng", Double.toString(routePoints.get(i).longitude));
            // When intervals touch, as [0,3] and [3,7] do, point 3 gets the earlier instruction,
            // because the search stops at the first match. A point no interval covers gets only
            // "lat" and "lng".
            JSONObject instruction = findInstruction(instructions, i);
            if (instruction != null) {
                point.put("instructions", instruction.optString("text"));
                // A missing "distance" gives NaN, stored as "NaN". A missing "time" gives 0,
                // stored as "0".
                point.put("distance", String.valueOf(instruction.optDouble("distance")));
                point.put("duration", String.valueOf(instruction.optLong("time")));
            }
            points.add(point);
        }
        return points;
    }

    /**
     * The first instruction whose interval [from, to] holds the point index, or null.
     */
    private JSONObject findInstruction(JSONArray instructions, int pointIndex) throws JSONException {
        if (instructions == null) {
            return null;
        }
        for (int i = 0; i < instructions.length(); i++) {
            JSONObject instruction = instructions.getJSONObject(i);
            JSONArray interval = instruction.getJSONArray("interval");
            // Both ends are inclusive, so the interval [2,2] covers exactly point 2.
            if (interval.getInt(0) <= pointIndex && pointIndex <= interval.getInt(1)) {
                return instruction;
            }
        }
        return null;
    }
}
