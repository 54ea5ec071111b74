// Stand-in for the profile endpoints of the app's backend, which can't be had here: personal data, tariffs, trips and radar.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import backend.Model.Bill;
import backend.Model.Multiplier;
import backend.Model.Payment;
import backend.Model.Radar;
import backend.Model.Segment;
import backend.Model.Trip;
import backend.Model.User;

/** Personal data, password, organization and multiplier switches, trips list and details, radar. */
final class ProfileApi {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final String[] EVENT_NAMES = {"Booking", "Driving", "Parking", "Finish", "Inspection"};

    private final Store s;

    private ProfileApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store s) {
        ProfileApi a = new ProfileApi(s);
        r.add("GET", "/profile/personaldata", (req, p) -> a.personalData(req));
        r.add("POST", "/profile/personaldata/password", (req, p) -> a.password(req));
        r.add("POST", "/profile/setCurrentOrganization", (req, p) -> a.organization(req));
        r.add("POST", "/api/switchRateMultiplierUsage", (req, p) -> a.multiplier(req));
        r.add("GET", "/profile/orders", (req, p) -> a.orders(req));
        r.add("GET", "/profile/orders/{id}", (req, p) -> a.orderDetails(req, p.get("id")));
        r.add("PUT", "/profile/radar", (req, p) -> a.putRadar(req));
        r.add("DELETE", "/profile/radar/{id}", (req, p) -> a.deleteRadar(req, p.get("id")));
    }

    private Http.Resp personalData(Http.Req req) {
        User u = s.requireUser(req);
        return Http.Resp.json(Js.obj("fio", Js.obj("name", u.firstName, "surname", u.surname, "patronymic", u.patronymic,
                "email", u.email, "mobilePhoneNumber", u.phone, "ownPromoCode", u.promoCode)));
    }

    private Http.Resp password(Http.Req req) {
        User u = s.requireUser(req);
        String password = Js.str(req.json(), "password", "");
        int min = Js.integer(s.server, "passwordMinLength", 6);
        if (password.length() < min) throw new Http.ApiError(400, "The password must have at least " + min + " characters");
        u.password = password;
        return Http.Resp.json(Js.obj("result", "ok"));
    }

    /** Switches between personal and corporate rides; the answer's response carries "message", not "userMessage". */
    private Http.Resp organization(Http.Req req) {
        User u = s.requireUser(req);
        String id = req.q("id");
        boolean ok;
        String message;
        if (id == null) {
            u.currentOrgId = null;
            ok = true;
            message = "Your rides are paid personally";
        } else if (Rentals.member(u, id)) {
            u.currentOrgId = id;
            ok = true;
            message = "Your rides are paid by " + Rentals.orgName(u, id);
        } else {
            ok = false;
            message = "You are not a member of this organization";
        }
        return Http.Resp.json(Js.obj("result", ok ? "ok" : "error",
                "response", Js.obj("message", message, "isSuccess", ok), "user", Render.user(s, u)));
    }

    private Http.Resp multiplier(Http.Req req) {
        User u = s.requireUser(req);
        String id = req.q("rateMultiplierId");
        Multiplier m = null;
        for (Multiplier x : u.multipliers) if (x.id.equals(id)) m = x;
        if (m == null) throw new Http.ApiError(404, "Unknown rate multiplier");
        if (m.readOnly) throw new Http.ApiError(400, "This rate multiplier can't be changed");
        m.active = "true".equalsIgnoreCase(req.q("active"));
        return Http.Resp.json(Render.user(s, u));
    }

    // ---- trips ----

    /** Newest first; "page" is the number of trips the app already has (an offset), "count" the page size. */
    private Http.Resp orders(Http.Req req) {
        User u = s.requireUser(req);
        LocalDate from = day(req.q("dateFrom"));
        LocalDate to = day(req.q("dateTo"));
        List<Trip> trips = new ArrayList<>();
        for (int i = u.trips.size() - 1; i >= 0; i--) {
            Trip t = u.trips.get(i);
            LocalDate d = s.local(t.start).toLocalDate();
            if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) trips.add(t);
        }
        int offset = Math.max(0, parse(req.q("page"), 0));
        int count = Math.max(0, parse(req.q("count"), 10));
        JsonArray rows = new JsonArray();
        for (int i = offset; i < Math.min(trips.size(), offset + count); i++) {
            Trip t = trips.get(i);
            int minutes = Billing.minutes(t.end - t.start);
            rows.add(Js.obj("Id", t.id, "BookDateTime", Render.dateTime(s, t.start), "CarRegNumber", t.regNumber,
                    "Duration", Js.fmt("%d:%02d", minutes / 60, minutes % 60), "EndDateTime", Render.dateTime(s, t.end),
                    "TotalCost", (t.bill.totalKops + t.bill.packKops) / 100.0, "TotalRun", Math.round(t.runKm * 1000)));
        }
        return Http.Resp.json(Js.obj("data", Js.obj("rows", rows, "total", trips.size())));
    }

    private Http.Resp orderDetails(Http.Req req, String id) {
        User u = s.requireUser(req);
        Trip t = null;
        for (Trip x : u.trips) if (x.id.equals(id)) t = x;
        if (t == null) throw new Http.ApiError(404, "The trip is not found");
        Bill b = t.bill;
        String cur = s.currency();
        JsonArray events = new JsonArray();
        for (Segment seg : t.segments) {
            int type = "Book".equals(seg.state) ? 0 : "Drive".equals(seg.state) ? 1 : "Park".equals(seg.state) ? 2 : 4;
            int rate = type == 1 ? b.driveRate : type == 2 ? b.parkRate : b.bookRate;
            long secs = (seg.to - seg.from) / 1000;
            events.add(Js.obj("carTicket", "", "dateTime", Render.dateTime(s, seg.from), "dateTimeValue", Render.iso(s, seg.from),
                    "eventType", EVENT_NAMES[type], "eventTypeValue", type, "lat", t.endLat, "lon", t.endLon,
                    "periodCost", Js.moneyText((long) Billing.minutes(seg.to - seg.from) * rate, cur),
                    "rate", Js.money(rate), "rateInKops", rate, "rateName", b.rateName,
                    "timeDelta", (int) (secs / 60), "timeDeltaSeconds", (int) (secs % 60)));
        }
        events.add(Js.obj("carTicket", "", "dateTime", Render.dateTime(s, t.end), "dateTimeValue", Render.iso(s, t.end),
                "eventType", EVENT_NAMES[3], "eventTypeValue", 3, "lat", t.endLat, "lon", t.endLon, "periodCost", "null",
                "rate", "", "rateInKops", 0, "rateName", b.rateName, "timeDelta", 0, "timeDeltaSeconds", 0));
        JsonArray payments = new JsonArray();
        for (Payment p : t.payments) {
            payments.add(Js.obj("bonusesAmount", Js.moneyText(p.bonusKops, cur), "cardAmount", Js.moneyText(p.cardKops, cur),
                    "dateTime", Render.dateTime(s, p.time), "description", p.description));
        }
        JsonObject car = Js.obj("brand", t.brand, "color", t.color, "licencePlate", t.regNumber, "model", t.model, "modelImageId", t.modelId);
        return Http.Resp.json(Js.obj(
                "bookDateTime", Render.dateTime(s, t.start),
                "driveMinutes", b.driveMinutes,
                "endDateTime", Render.dateTime(s, t.end),
                "freeBookMinutes", b.bookMinutes,
                "overrun", Js.fmt("%.1f", b.overrunKm),
                "overrunCost", Js.moneyText(b.overrunKops, cur),
                "parkMinutes", b.parkMinutes,
                "totalCost", Js.moneyText(b.totalKops + b.packKops, cur),
                "totalRun", Js.fmt("%.1f", t.runKm),
                "car", car,
                "events", events,
                "payments", payments));
    }

    private static LocalDate day(String text) {
        if (text == null) return null;
        try {
            return LocalDate.parse(text, DAY);
        } catch (DateTimeParseException e) {
            throw new Http.ApiError(400, "Dates are written as dd.MM.yyyy");
        }
    }

    private static int parse(String text, int def) {
        try {
            return text == null ? def : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- radar ----

    private Http.Resp radarAnswer(User u, boolean ok, String message) {
        return Http.Resp.json(Render.action(s, u, ok, message));
    }

    private Http.Resp putRadar(Http.Req req) {
        User u = s.requireUser(req);
        JsonObject body = req.json();
        JsonObject settings = Js.child(s.settings(), "carRadar");
        if (!Js.bool(settings, "enabled", false)) return radarAnswer(u, false, "The car radar is switched off");
        if (s.orderOf(u) != null) return radarAnswer(u, false, "You already have a car");
        int radius = Js.integer(body, "radiusMeters", 0);
        int maxRadius = Js.integer(settings, "maxDistanceMeters", 0);
        if (radius <= 0 || radius > maxRadius) return radarAnswer(u, false, "The search radius must be from 1 to " + maxRadius + " m");
        JsonObject time = Js.child(body, "timeToSearch");
        int days = Js.integer(time, "days", 0), hours = Js.integer(time, "hours", 0), minutes = Js.integer(time, "minutes", 0);
        long total = ((days * 24L) + hours) * 60 + minutes;
        JsonObject max = Js.child(settings, "maxRadarTime");
        long maxTotal = ((Js.integer(max, "days", 0) * 24L) + Js.integer(max, "hours", 0)) * 60 + Js.integer(max, "minutes", 0);
        if (total <= 0 || total > maxTotal) return radarAnswer(u, false, "The search time must be up to " + maxTotal + " minutes");
        long now = s.now();
        int active = 0;
        for (Radar r : u.radars) if (r.searching(now)) active++;
        if (active >= Js.integer(settings, "maxRadarsCountPerUser", 1)) return radarAnswer(u, false, "You already have a radar searching");
        Radar r = new Radar();
        r.id = s.newId("radar");
        r.lat = Js.num(body, "centerLat", 0);
        r.lon = Js.num(body, "centerLon", 0);
        r.radiusMeters = radius;
        r.bookWhenFound = Js.bool(body, "bookCarWhenFound", false);
        r.days = days;
        r.hours = hours;
        r.minutes = minutes;
        r.created = now;
        r.end = now + total * 60000L;
        u.radars.add(r);
        Radars.scan(s, u);
        if (r.foundCarId != null) {
            return radarAnswer(u, true, "A car is free nearby: " + s.cars.get(r.foundCarId).regNumber
                    + (s.orderOf(u) != null ? ", it is booked for you" : ""));
        }
        return radarAnswer(u, true, "The radar is searching for a car");
    }

    private Http.Resp deleteRadar(Http.Req req, String id) {
        User u = s.requireUser(req);
        for (Iterator<Radar> it = u.radars.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(id)) {
                it.remove();
                return radarAnswer(u, true, "The radar is stopped");
            }
        }
        return radarAnswer(u, false, "The radar is not found");
    }
}
