// Stand-in for the geometry of the app's backend, which can't be had here: distances and zone tests.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Distances on the sphere and point-in-zone tests for zones given as [lon, lat] rings. */
final class Geo {

    private Geo() {
    }

    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Ray casting over the zone's "points" ring. */
    static boolean inside(JsonObject zone, double lat, double lon) {
        JsonArray pts = Js.list(zone, "points");
        boolean in = false;
        int n = pts.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            JsonArray pi = pts.get(i).getAsJsonArray();
            JsonArray pj = pts.get(j).getAsJsonArray();
            double xi = pi.get(0).getAsDouble(), yi = pi.get(1).getAsDouble();
            double xj = pj.get(0).getAsDouble(), yj = pj.get(1).getAsDouble();
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    /** The zone of highest priority that holds the point, or null. */
    static JsonObject zoneAt(JsonArray zones, double lat, double lon) {
        JsonObject best = null;
        for (JsonElement e : zones) {
            JsonObject z = e.getAsJsonObject();
            if (inside(z, lat, lon) && (best == null || Js.integer(z, "priority", 0) > Js.integer(best, "priority", 0))) best = z;
        }
        return best;
    }
}
