// Stand-in for the booking and rent endpoints of the app's backend, which can't be had here.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Model.Car;
import backend.Model.Order;
import backend.Model.Photo;
import backend.Model.RatePack;
import backend.Model.Trip;
import backend.Model.User;

/**
 * Book, inspect, car photos, rent, park, finish, horn, unlock, engine, refuelling, rent by QR code, insurance and
 * rate pack purchase. Business refusals are 200 answers with response.isSuccess false and a userMessage, as the app's
 * CarBookingResponseData expects; the user is sent back with every answer.
 */
final class RentApi {

    private final Store s;

    private RentApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store s) {
        RentApi a = new RentApi(s);
        r.add("POST", "/api/book/{carId}", (req, p) -> a.book(req, p.get("carId")));
        r.add("POST", "/api/inspect", (req, p) -> a.inspect(req));
        r.add("POST", "/api/car/photo", (req, p) -> a.carPhoto(req));
        r.add("POST", "/api/rent", (req, p) -> a.rent(req));
        r.add("POST", "/api/park", (req, p) -> a.park(req));
        r.add("POST", "/api/finishRent", (req, p) -> a.finishRent(req));
        r.add("POST", "/api/horn", (req, p) -> a.horn(req));
        r.add("POST", "/api/unlock", (req, p) -> a.unlock(req));
        r.add("POST", "/api/startEngine", (req, p) -> a.startEngine(req));
        r.add("GET", "/api/startRefueling", (req, p) -> a.startRefueling(req));
        r.add("POST", "/api/rentByQRCode", (req, p) -> a.rentByQrCode(req));
        r.add("POST", "/api/insurance/switch", (req, p) -> a.switchInsurance(req));
        r.add("POST", "/api/buyticket", (req, p) -> a.buyTicket(req));
    }

    private Http.Resp ok(User u, String message) {
        return Http.Resp.json(Render.action(s, u, true, message));
    }

    private Http.Resp refuse(User u, String message) {
        return Http.Resp.json(Render.action(s, u, false, message));
    }

    /** The user's order on the car named by the carId parameter, or null. */
    private Order orderFor(User u, Http.Req req) {
        Order o = s.orderOf(u);
        String carId = req.q("carId");
        return o != null && (carId == null || carId.equals(o.carId)) ? o : null;
    }

    private static List<byte[]> photos(Http.Req req) {
        List<byte[]> out = new ArrayList<>();
        for (Map.Entry<String, byte[]> e : req.multipart().files.entrySet()) {
            if (e.getKey().startsWith("file_")) out.add(e.getValue());
        }
        return out;
    }

    /** Files the photos of an order into the car's gallery, tagged with the reported condition. */
    private int storePhotos(Car car, JsonObject condition, List<byte[]> files) {
        String trouble = "";
        if (condition != null) {
            if (Js.bool(condition, "carBodyIsDamaged", false)) trouble = "BodyDamage";
            else if (Js.bool(condition, "brokenWindow", false)) trouble = "BrokenWindow";
            else if (Js.bool(condition, "tireIsFlat", false)) trouble = "FlatTire";
            else if (Js.bool(condition, "carIsDirty", false)) trouble = "Dirty";
        }
        int stored = 0;
        for (byte[] data : files) {
            if (!AuthApi.isImage(data)) continue;
            s.addPhoto(car, data, trouble);
            stored++;
        }
        return stored;
    }

    private JsonObject condition(Http.Req req) {
        String model = req.multipart().fields.get("model");
        JsonObject c = Http.lenientJson(model);
        return c.entrySet().isEmpty() ? null : c;
    }

    // ---- booking ----

    private Http.Resp book(Http.Req req, String carId) {
        User u = s.requireUser(req);
        Car car = s.cars.get(carId);
        String problem = Rentals.userProblem(s, u);
        if (problem != null) return refuse(u, problem);
        if (u.cards.isEmpty()) {
            JsonObject body = Render.action(s, u, false, "Attach a bank card to book a car");
            body.getAsJsonObject("response").addProperty("paymentUrl", PayApi.paymentUrl(s, req, u));
            return Http.Resp.json(body);
        }
        problem = Rentals.carProblem(s, car, u);
        if (problem != null) return refuse(u, problem);
        String orgId = req.q("organizationId");
        if (orgId != null && !Rentals.member(u, orgId)) return refuse(u, "You are not a member of this organization");
        if (orgId == null) orgId = u.currentOrgId;
        String packId = req.q("selectedRatePackId");
        RatePack pack = packId == null ? null : s.packs.get(packId);
        if (packId != null && pack == null) return refuse(u, "Unknown rate pack");
        Order o = Rentals.book(s, u, car, orgId);
        if (pack != null) {
            String err = Rentals.buyPack(s, u, o, pack);
            if (err != null) {
                s.orders.remove(o.id);
                return refuse(u, err);
            }
        }
        return ok(u, car.brand + " " + car.model + " " + car.regNumber + " is booked for you");
    }

    private Http.Resp inspect(Http.Req req) {
        User u = s.requireUser(req);
        Order o = orderFor(u, req);
        if (o == null) return refuse(u, "You have no booking for this car");
        if ("Book".equals(o.state)) Rentals.setState(s, o, "Inspect");
        else if (!"Inspect".equals(o.state)) return refuse(u, "The inspection is over, the rent has started");
        Car car = s.cars.get(o.carId);
        JsonObject body = Render.action(s, u, true, "Inspect the car and report any damage");
        JsonArray gallery = new JsonArray();
        for (Photo p : car.gallery) {
            gallery.add(Js.obj("url", "/api/car/photo/" + p.id, "original", p.original, "order", p.order,
                    "creationDate", Render.iso(s, p.created), "troubleType", p.troubleType));
        }
        body.add("galleryImages", gallery);
        return Http.Resp.json(body);
    }

    private Http.Resp carPhoto(Http.Req req) {
        User u = s.requireUser(req);
        Order o = orderFor(u, req);
        if (o == null) return refuse(u, "You have no order for this car");
        List<byte[]> files = photos(req);
        if (files.isEmpty()) return refuse(u, "Attach at least one photo");
        if ("true".equals(req.q("isSelfie"))) {
            if (!AuthApi.isImage(files.get(0))) return refuse(u, "The selfie is not a picture");
            u.documents.put("rideSelfie", files.get(0));
            u.askForSelfie = false;
            return ok(u, "Thank you, the selfie is received");
        }
        JsonObject condition = condition(req);
        if (condition != null) o.condition = condition;
        int stored = storePhotos(s.cars.get(o.carId), condition, files);
        if (stored == 0) return refuse(u, "The photos are not pictures");
        return ok(u, stored + " photo(s) received");
    }

    // ---- rent ----

    private Http.Resp rent(Http.Req req) {
        User u = s.requireUser(req);
        Order o = orderFor(u, req);
        if (o == null) return refuse(u, "You have no booking for this car");
        String packId = req.q("ratePackId");
        if (packId != null && o.ticket == null) {
            RatePack pack = s.packs.get(packId);
            if (pack == null) return refuse(u, "Unknown rate pack");
            String err = Rentals.buyPack(s, u, o, pack);
            if (err != null) return refuse(u, err);
        }
        JsonObject condition = condition(req);
        if (condition != null) o.condition = condition;
        storePhotos(s.cars.get(o.carId), condition, photos(req));
        Car car = s.cars.get(o.carId);
        if (car.immobilized) return refuse(u, "The car is immobilized, call support");
        Rentals.setState(s, o, "Drive");
        car.locked = false;
        return ok(u, "The rent has started, the car is open");
    }

    private Http.Resp park(Http.Req req) {
        User u = s.requireUser(req);
        Order o = orderFor(u, req);
        if (o == null) return refuse(u, "You have no order for this car");
        if (!"Drive".equals(o.state)) return refuse(u, "Only a car in a ride can be parked");
        int min = Js.integer(s.settings(), "minPhotoCountOnPark", 0);
        List<byte[]> files = photos(req);
        if (files.size() < min) return refuse(u, "Take at least " + min + " photo(s) of the car");
        Car car = s.cars.get(o.carId);
        storePhotos(car, null, files);
        Double lat = req.qDouble("lat"), lon = req.qDouble("lon");
        if (lat != null && lon != null) {
            car.lat = lat;
            car.lon = lon;
        }
        Rentals.setState(s, o, "Park");
        car.locked = true;
        car.engineStarted = false;
        return ok(u, "The car is parked and locked");
    }

    private Http.Resp finishRent(Http.Req req) {
        User u = s.requireUser(req);
        Order o = orderFor(u, req);
        if (o == null) return refuse(u, "You have no order for this car");
        Car car = s.cars.get(o.carId);
        Double lat = req.qDouble("lat"), lon = req.qDouble("lon");
        JsonObject bonusZone = null;
        boolean ride = o.rentStarted;
        if (ride) {
            int min = Js.integer(s.settings(), "minPhotoCountOnFinishOrder", 0);
            List<byte[]> files = photos(req);
            if (files.size() < min) return refuse(u, "Take at least " + min + " photo(s) of the car");
            double atLat = lat != null && lon != null ? lat : car.lat;
            double atLon = lat != null && lon != null ? lon : car.lon;
            if (Geo.zoneAt(Js.list(s.zones, "rentEndForbiddenZones"), atLat, atLon) != null) {
                return refuse(u, "The rent can't be finished here, move the car out of the restricted area");
            }
            JsonArray endZones = Js.list(s.zones, "rentEndZones");
            bonusZone = Geo.zoneAt(endZones, atLat, atLon);
            if (endZones.size() > 0 && bonusZone == null) return refuse(u, "Finish the rent inside the rent end zone");
            JsonObject condition = condition(req);
            storePhotos(car, condition, files);
        }
        Trip t = Rentals.finish(s, o, lat, lon);
        String message = ride ? "The ride is over. Total: " + Js.moneyText(t.bill.totalKops + t.bill.packKops, s.currency())
                : "The booking is cancelled. Total: " + Js.moneyText(t.bill.totalKops, s.currency());
        if (bonusZone != null && Js.bool(bonusZone, "hasBonus", false)) {
            long bonus = Math.round(Js.num(bonusZone, "bonusValue", 0) * 100);
            u.balanceKops += bonus;
            message += ". Bonus for parking here: " + Js.moneyText(bonus, s.currency());
        }
        JsonObject body = Render.action(s, u, true, message);
        body.add("rideReport", Render.rentReport(u, t));
        return Http.Resp.json(body);
    }

    // ---- car controls ----

    private Http.Resp horn(Http.Req req) {
        User u = s.requireUser(req);
        Order o = orderFor(u, req);
        if (o == null) return refuse(u, "You have no order for this car");
        s.cars.get(o.carId).hornCount++;
        return ok(u, "The car is honking");
    }

    private Http.Resp unlock(Http.Req req) {
        User u = s.requireUser(req);
        Order o = orderFor(u, req);
        if (o == null) return refuse(u, "You have no order for this car");
        if ("Book".equals(o.state) || "Inspect".equals(o.state)) return refuse(u, "Start the rent to open the car");
        Car car = s.cars.get(o.carId);
        if ("Park".equals(o.state)) Rentals.setState(s, o, "Drive");
        car.locked = false;
        return ok(u, "The car is open");
    }

    private Http.Resp startEngine(Http.Req req) {
        User u = s.requireUser(req);
        Order o = orderFor(u, req);
        if (o == null) return refuse(u, "You have no order for this car");
        Car car = s.cars.get(o.carId);
        if (!"Drive".equals(o.state) && !"Book".equals(o.state)) return refuse(u, "The engine can be started only while the car is booked or during a ride");
        if (!car.canStartEngine) return refuse(u, "This car can't start its engine from the app");
        if (car.immobilized) return refuse(u, "The car is immobilized, call support");
        car.engineStarted = true;
        return ok(u, "The engine is running");
    }

    private Http.Resp startRefueling(Http.Req req) {
        User u = s.requireUser(req);
        Order o = orderFor(u, req);
        String problem = null;
        Car car = o == null ? null : s.cars.get(o.carId);
        if (o == null) problem = "You have no order for this car";
        else if (!o.rentStarted) problem = "Start the rent before refuelling";
        else if (car.electric || car.fuelCard == null) problem = "This car has no fuel card";
        if (problem != null) {
            return Http.Resp.json(Js.obj("response", Js.obj("code", 1, "userMessage", problem, "isSuccess", false)));
        }
        int litres = (int) Math.round(car.tankCapacity * (100 - car.fuelLevel) / 100.0);
        return Http.Resp.json(Js.obj("response", Js.obj(
                "code", 0,
                "userMessage", "Use the fuel card from the glove box",
                "isSuccess", true,
                "description", "Fill up to " + litres + " l of " + car.fuelCard.fuelType,
                "fuelingCardNumber", car.fuelCard.number,
                "fuelingCardPin", car.fuelCard.pin,
                "fuelingType", car.fuelCard.fuelType,
                "fuelingVolume", litres)));
    }

    /** Rents a scooter (or any car) by its QR code at once: booking and rent in one step. */
    private Http.Resp rentByQrCode(Http.Req req) {
        User u = s.requireUser(req);
        String code = req.q("qrCode");
        Car car = null;
        for (Car c : s.cars.values()) if (code != null && code.equalsIgnoreCase(c.qrCode)) car = c;
        if (car == null) return refuse(u, "Unknown QR code");
        Order o = s.orderOf(u);
        if (o == null || !o.carId.equals(car.id)) {
            String problem = Rentals.userProblem(s, u);
            if (problem == null && u.cards.isEmpty()) problem = "Attach a bank card to rent a car";
            if (problem == null) problem = Rentals.carProblem(s, car, u);
            if (problem != null) return refuse(u, problem);
            o = Rentals.book(s, u, car, u.currentOrgId);
        }
        Rentals.setState(s, o, "Drive");
        car.locked = false;
        return ok(u, "The rent has started");
    }

    private Http.Resp switchInsurance(Http.Req req) {
        User u = s.requireUser(req);
        if (!Js.bool(s.settings(), "isInsuranceEnabled", false)) return refuse(u, "Insurance is not offered");
        u.insurance = !u.insurance;
        long perMinute = (long) Js.num(s.server, "insurancePerMinuteKops", 0);
        return ok(u, u.insurance ? "Insurance is on: " + Js.moneyText(perMinute, s.currency()) + " per minute of driving"
                : "Insurance is off");
    }

    private Http.Resp buyTicket(Http.Req req) {
        User u = s.requireUser(req);
        Order o = orderFor(u, req);
        if (o == null) return refuse(u, "Book the car first");
        String packId = req.q("ratePackId");
        RatePack pack = packId == null ? null : s.packs.get(packId);
        if (pack == null) return refuse(u, "Unknown rate pack");
        String err = Rentals.buyPack(s, u, o, pack);
        if (err != null) return refuse(u, err);
        return ok(u, "Rate pack \"" + pack.name + "\" is bought");
    }
}
