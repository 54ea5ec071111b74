// Stand-in for the records of the app's backend, which can't be had here: turns seed.json entries into model objects.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Model.Bill;
import backend.Model.Car;
import backend.Model.Card;
import backend.Model.ChatStep;
import backend.Model.FuelCard;
import backend.Model.Multiplier;
import backend.Model.Org;
import backend.Model.Payment;
import backend.Model.Segment;
import backend.Model.Trip;
import backend.Model.User;

/** Reads the entries of the seed file. */
final class SeedReader {

    private SeedReader() {
    }

    static User user(JsonObject o) {
        User u = new User();
        u.id = Js.str(o, "id", "");
        u.phone = Store.digits(Js.str(o, "phone", ""));
        u.email = Js.str(o, "email", "");
        u.password = Js.str(o, "password", "");
        u.firstName = Js.str(o, "firstName", "");
        u.surname = Js.str(o, "surname", "");
        u.patronymic = Js.str(o, "patronymic", "");
        u.blocked = Js.bool(o, "blocked", false);
        u.validated = Js.bool(o, "validated", true);
        u.needUploadDocuments = Js.bool(o, "needUploadDocuments", false);
        u.insurance = Js.bool(o, "insurance", false);
        u.askForSelfie = Js.bool(o, "askForSelfie", false);
        u.accessLevel = Js.str(o, "accessLevel", "Customer");
        u.balanceKops = Js.kops(Js.str(o, "balance", "0"));
        u.promoCode = Js.str(o, "promoCode", "");
        u.useRatesMultipliers = Js.bool(o, "useRatesMultipliers", false);
        for (JsonElement e : Js.list(o, "cards")) {
            JsonObject c = e.getAsJsonObject();
            Card card = new Card();
            card.id = Js.str(c, "id", "");
            card.bankName = Js.str(c, "bankName", "");
            card.last4 = Js.str(c, "last4", "");
            card.type = Js.integer(c, "type", 0);
            card.isDefault = Js.bool(c, "default", false);
            u.cards.add(card);
        }
        for (JsonElement e : Js.list(o, "allowedOrganizations")) {
            JsonObject c = e.getAsJsonObject();
            Org org = new Org();
            org.id = Js.str(c, "id", "");
            org.name = Js.str(c, "name", "");
            u.orgs.add(org);
        }
        for (JsonElement e : Js.list(o, "ratesMultipliers")) {
            JsonObject c = e.getAsJsonObject();
            Multiplier m = new Multiplier();
            m.id = Js.str(c, "id", "");
            m.displayName = Js.str(c, "displayName", "");
            m.description = Js.str(c, "description", "");
            m.factor = Js.num(c, "factor", 1.0);
            for (JsonElement d : Js.list(c, "days")) m.days.add(d.getAsInt());
            m.active = Js.bool(c, "active", false);
            m.readOnly = Js.bool(c, "isReadOnly", false);
            u.multipliers.add(m);
        }
        return u;
    }

    static Car car(JsonObject o) {
        Car c = new Car();
        c.id = Js.str(o, "id", "");
        c.brand = Js.str(o, "brand", "");
        c.model = Js.str(o, "model", "");
        c.modelId = Js.str(o, "modelId", c.id);
        c.regNumber = Js.str(o, "regNumber", "");
        c.color = Js.str(o, "color", "");
        c.lat = Js.num(o, "lat", 0);
        c.lon = Js.num(o, "lon", 0);
        c.azimuth = Js.integer(o, "azimuth", 0);
        c.fuelLevel = Js.integer(o, "fuelLevel", 0);
        c.rangeKm = Js.integer(o, "rangeKm", 0);
        c.odometerKm = Js.num(o, "odometerKm", 0);
        c.transmission = Js.str(o, "transmission", "Automatic");
        c.seats = Js.integer(o, "seats", 0);
        c.tankCapacity = Js.num(o, "tankCapacity", 0);
        c.modelType = Js.str(o, "modelType", "ICE");
        c.electric = Js.bool(o, "electric", false);
        c.qrCode = Js.str(o, "qrCode", "");
        c.pin = Js.str(o, "pin", "");
        c.canStartEngine = Js.bool(o, "canStartEngine", false);
        JsonArray code = Js.list(o, "bluetoothCode");
        if (code.size() > 0) {
            c.bluetoothCode = new ArrayList<>();
            for (JsonElement e : code) c.bluetoothCode.add(e.getAsInt());
        }
        if (o.has("fuelCard")) {
            JsonObject f = o.getAsJsonObject("fuelCard");
            c.fuelCard = new FuelCard();
            c.fuelCard.number = Js.str(f, "number", "");
            c.fuelCard.pin = Js.str(f, "pin", "");
            c.fuelCard.fuelType = Js.str(f, "fuelType", "");
        }
        return c;
    }

    /** A past trip: its times come from "daysAgo" and the minutes per state; its cost is priced like any other. */
    static Trip trip(Store s, User u, JsonObject o, long now) {
        Car car = s.cars.get(Js.str(o, "carId", ""));
        Trip t = new Trip();
        t.id = Js.str(o, "id", s.newId("trip"));
        t.carId = car == null ? "" : car.id;
        t.brand = car == null ? "" : car.brand;
        t.model = car == null ? "" : car.model;
        t.color = car == null ? "" : car.color;
        t.regNumber = car == null ? "" : car.regNumber;
        t.modelId = car == null ? "" : car.modelId;
        t.endLat = car == null ? 0 : car.lat;
        t.endLon = car == null ? 0 : car.lon;
        t.runKm = Js.num(o, "runKm", 0);
        long at = now - TimeUnit.DAYS.toMillis(Js.integer(o, "daysAgo", 1));
        t.start = at;
        String[] states = {"Book", "Drive", "Park"};
        String[] keys = {"bookMinutes", "driveMinutes", "parkMinutes"};
        List<Segment> segments = t.segments;
        for (int i = 0; i < states.length; i++) {
            int minutes = Js.integer(o, keys[i], 0);
            if (minutes <= 0) continue;
            Segment seg = new Segment(states[i], at);
            at += TimeUnit.MINUTES.toMillis(minutes);
            seg.to = at;
            segments.add(seg);
        }
        t.end = at;
        Bill bill = Billing.price(s, u, t.segments, t.start, null, t.runKm, true, t.end);
        bill.cardKops = bill.totalKops;
        t.bill = bill;
        Payment p = new Payment();
        p.time = t.end;
        p.cardKops = bill.totalKops;
        p.description = "Payment for the ride";
        t.payments.add(p);
        return t;
    }

    static ChatStep chatStep(JsonObject o) {
        ChatStep step = new ChatStep();
        step.id = Js.str(o, "id", "");
        for (JsonElement e : Js.list(o, "texts")) step.texts.add(e.getAsString());
        JsonObject answer = Js.child(o, "answer");
        step.answerType = Js.str(answer, "type", "Button");
        step.field = Js.str(answer, "field", null);
        for (JsonElement e : Js.list(answer, "items")) {
            JsonObject i = e.getAsJsonObject();
            step.items.add(new String[]{Js.str(i, "text", ""), Js.str(i, "data", ""), Js.str(i, "opt", null)});
        }
        return step;
    }
}
