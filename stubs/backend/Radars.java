// Stand-in for the car radar of the app's backend, which can't be had here: looks for a free car near a point and may book it.
package backend;

import backend.Model.Car;
import backend.Model.Radar;
import backend.Model.User;

/** Runs a user's searching radars against the free cars. */
final class Radars {

    private Radars() {
    }

    /** Called whenever the user's state is read or a radar is set: the nearest free car inside the circle ends the search. */
    static void scan(Store s, User u) {
        long now = s.now();
        for (Radar r : u.radars) {
            if (!r.searching(now)) continue;
            Car best = null;
            double bestMeters = Double.MAX_VALUE;
            for (Car c : s.cars.values()) {
                if (Rentals.carProblem(s, c, u) != null || s.orderOfCar(c.id) != null) continue;
                double m = Geo.meters(r.lat, r.lon, c.lat, c.lon);
                if (m <= r.radiusMeters && m < bestMeters) {
                    best = c;
                    bestMeters = m;
                }
            }
            if (best == null) continue;
            r.foundCarId = best.id;
            s.console(Js.fmt("Radar %s of %s found %s at %.0f m", r.id, u.id, best.id, bestMeters));
            if (r.bookWhenFound && Rentals.userProblem(s, u) == null && !u.cards.isEmpty()) {
                Rentals.book(s, u, best, u.currentOrgId);
            }
        }
    }
}
