// Stand-in for the map and settings endpoints of the app's backend, which can't be had here: cars, places, zones, fuel, rates, branding, custom menu.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import backend.Model.Car;
import backend.Model.Order;
import backend.Model.Rate;
import backend.Model.RatePack;
import backend.Model.User;

/** Cars, places, zones, fuel stations, rates, the branding settings with the translation table, and the custom menu item per locale. */
final class MapApi {

    private final Store s;

    private MapApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store s) {
        MapApi a = new MapApi(s);
        r.add("GET", "/api/cars", (req, p) -> a.cars(req));
        r.add("GET", "/api/markers", (req, p) -> Http.Resp.json(s.places));
        r.add("GET", "/api/zones", (req, p) -> Http.Resp.json(s.zones));
        r.add("GET", "/api/fuelstations/list", (req, p) -> Http.Resp.json(Js.obj("FuelStations", s.fuelStations)));
        r.add("GET", "/api/rates", (req, p) -> a.rates(req));
        r.add("GET", "/api/rates/perminute/current", (req, p) -> a.currentRate(req));
        r.add("GET", "/branding/settings", (req, p) -> a.branding(req));
        r.add("GET", "/branding/custommenu", (req, p) -> Http.Resp.json(Js.obj("menu", s.customMenu.get(req.q("locale")))));
    }

    /** Free cars; the caller's own car; every car for an operator. Cars other customers hold are not shown. */
    private Http.Resp cars(Http.Req req) {
        User u = s.user(req);
        boolean operator = u != null && u.isOperator();
        JsonArray list = new JsonArray();
        for (Car c : s.cars.values()) {
            Order held = s.orderOfCar(c.id);
            boolean own = held != null && u != null && held.userId.equals(u.id);
            boolean free = held == null && c.available && !c.immobilized;
            if (operator || own || free) list.add(Render.car(s, c, own, operator));
        }
        return Http.Resp.json(Js.obj("cars", list));
    }

    private Http.Resp rates(Http.Req req) {
        String carId = req.q("carId");
        if (carId != null && !s.cars.containsKey(carId)) throw new Http.ApiError(404, "The car is not found");
        JsonArray perMinute = new JsonArray();
        for (Rate r : s.rates) perMinute.add(rate(r));
        JsonArray packs = new JsonArray();
        for (RatePack p : s.packs.values()) {
            packs.add(Js.obj("id", p.id, "name", p.name, "costInKops", p.costInKops, "minutesIncluded", p.minutesIncluded,
                    "runIncluded", p.runIncluded, "overrunCostPerKm", p.overrunCostPerKm,
                    "costFormatted", Js.money(p.costInKops), "overrunCostPerKmFormatted", Js.money(p.overrunCostPerKm)));
        }
        return Http.Resp.json(Js.obj("perMinuteRates", perMinute, "ratePacks", packs));
    }

    static JsonObject rate(Rate r) {
        return Js.obj("id", r.id, "name", r.name, "bookRate", r.bookRate, "parkRate", r.parkRate, "driveRate", r.driveRate,
                "fromHour", r.fromHour, "toHour", r.toHour, "overrunCostPerKm", r.overrunCostPerKm,
                "runIncluded", r.runIncluded, "unlockPrice", r.unlockPrice,
                "bookRateFormmated", Js.money(r.bookRate), "parkRateFormmated", Js.money(r.parkRate),
                "driveRateFormmated", Js.money(r.driveRate), "overrunCostPerKmFormmated", Js.money(r.overrunCostPerKm));
    }

    /** The per-minute rate in force now, or the one the caller's order on this car was booked under. */
    private Http.Resp currentRate(Http.Req req) {
        String carId = req.q("carId");
        if (carId == null || !s.cars.containsKey(carId)) throw new Http.ApiError(404, "The car is not found");
        Order o = s.orderOfCar(carId);
        User u = s.user(req);
        long at = o != null && u != null && o.userId.equals(u.id) ? o.created : s.now();
        return Http.Resp.json(Js.obj("rate", rate(s.rateAt(at))));
    }

    /** The branding; seed links that are paths on this server become absolute; the table is sent when the app's hash is old. */
    private Http.Resp branding(Http.Req req) {
        JsonObject b = s.branding.deepCopy();
        JsonObject links = Js.child(b, "links");
        for (Map.Entry<String, JsonElement> e : links.entrySet()) {
            e.setValue(new JsonPrimitive(s.absolute(req, e.getValue().getAsString())));
        }
        if (b.has("licenceAgreementUrl")) b.addProperty("licenceAgreementUrl", s.absolute(req, Js.str(b, "licenceAgreementUrl", "")));
        for (JsonElement e : Js.list(b, "signUpDocuments")) {
            JsonObject d = e.getAsJsonObject();
            d.addProperty("url", s.absolute(req, Js.str(d, "url", "")));
        }
        if (!s.translationHash.equals(req.q("translationTableHash"))) {
            b.add("translationTable", Js.obj("translationTableHash", s.translationHash, "translationTable", s.translationTable));
        }
        return Http.Resp.json(b);
    }
}
