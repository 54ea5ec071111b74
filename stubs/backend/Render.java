// Stand-in for the response models of the app's backend, which can't be had here: users, orders, cars and reports as the app parses them.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import backend.Model.Bill;
import backend.Model.Car;
import backend.Model.Card;
import backend.Model.Multiplier;
import backend.Model.Order;
import backend.Model.Org;
import backend.Model.Radar;
import backend.Model.Rate;
import backend.Model.Ticket;
import backend.Model.Trip;
import backend.Model.User;

/**
 * JSON in the shapes of the app's DataModels (SessionData, UserData, OrderData, CarData, CarTicketData, RentReport,
 * UserCarRadar). Keys the app dereferences without a check are always written.
 */
final class Render {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private static final DateTimeFormatter LOCAL_ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter RU_DATE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

    private Render() {
    }

    static String iso(Store s, long millis) {
        return s.local(millis).format(ISO);
    }

    static String localIso(Store s, long millis) {
        return s.local(millis).format(LOCAL_ISO);
    }

    static String dateTime(Store s, long millis) {
        return s.local(millis).format(RU_DATE_TIME);
    }

    /** SessionData; a null login result (user info) means "signed in" whenever there is a user. */
    static JsonObject session(Store s, User u, String loginResult, boolean canImport) {
        boolean in = u != null && (loginResult == null || "LoggedIn".equals(loginResult));
        return Js.obj(
                "isLoggedIn", in,
                "loginResult", loginResult,
                "canImport", canImport,
                "user", in ? user(s, u) : null);
    }

    static JsonObject user(Store s, User u) {
        long now = s.now();
        List<Object> orders = new ArrayList<>();
        Order order = s.orderOf(u);
        if (order != null) orders.add(order(s, order, u));
        long totalMinutes = 0, totalCost = 0;
        double totalRun = 0;
        for (Trip t : u.trips) {
            totalMinutes += Billing.minutes(t.end - t.start);
            totalCost += t.bill.totalKops;
            totalRun += t.runKm;
        }
        List<Object> orgs = new ArrayList<>();
        Org current = null;
        for (Org o : u.orgs) {
            orgs.add(Js.obj("id", o.id, "name", o.name));
            if (o.id.equals(u.currentOrgId)) current = o;
        }
        List<Object> multipliers = new ArrayList<>();
        for (Multiplier m : u.multipliers) {
            multipliers.add(Js.obj("id", m.id, "active", m.active, "displayName", m.displayName,
                    "description", m.description, "isReadOnly", m.readOnly));
        }
        List<Object> radars = new ArrayList<>();
        for (Radar r : u.radars) radars.add(radar(s, r, now));
        return Js.obj(
                "id", u.id,
                "customerIsBlocked", u.blocked,
                "customersBalance", Js.money(u.balanceKops),
                "phoneNumber", u.phone,
                "email", u.email,
                "hasBankCard", !u.cards.isEmpty(),
                "isValidatedBySecurity", u.validated,
                "freeInspectSeconds", Js.integer(s.server, "freeInspectSeconds", 0),
                "name", u.fullName(),
                "firstName", u.firstName,
                "surname", u.surname,
                "orders", orders,
                "promoCode", u.promoCode,
                "accessLevel", u.accessLevel,
                "useRatesMultipliers", u.useRatesMultipliers,
                "currentOrganization", current == null ? null : Js.obj("id", current.id, "name", current.name),
                "ratesMultipliers", multipliers,
                "allowedOrganizations", orgs,
                "needUploadDocuments", u.needUploadDocuments,
                "carRadars", radars,
                "fcmId", u.fcmId,
                "ridesCount", u.trips.size(),
                "totalRun", (int) Math.round(totalRun),
                "ordersTotalTime", Js.fmt("%d:%02d", totalMinutes / 60, totalMinutes % 60),
                "ordersTotalCost", totalCost / 100.0,
                "notifications", popups(s, u),
                "askForSelfie", u.askForSelfie,
                "isInsuranceEnabled", u.insurance,
                "freeBookSeconds", (long) Js.num(s.settings(), "freeBookSeconds", 0));
    }

    /** The user's pending popups, each shown once. */
    static List<Object> popups(Store s, User u) {
        List<Object> out = new ArrayList<>();
        for (String path : u.popups) out.add(Js.obj("message", s.selfUrl + path, "notificationType", "ShowPopup"));
        u.popups.clear();
        return out;
    }

    /** An order in progress, priced up to now. */
    static JsonObject order(Store s, Order o, User u) {
        long now = s.now();
        Car car = s.cars.get(o.carId);
        double runKm = runKm(o, car);
        Bill bill = Billing.price(s, u, o.segments, o.created, o.ticket, runKm, o.rentStarted, now);
        Rate rate = s.rateAt(o.created);
        int perMinute = "Drive".equals(o.state) ? rate.driveRate : "Park".equals(o.state) ? rate.parkRate : rate.bookRate;
        long elapsedBook = 0, elapsedInspect = 0;
        for (Model.Segment seg : o.segments) {
            long len = (seg.to == 0 ? now : seg.to) - seg.from;
            if ("Book".equals(seg.state)) elapsedBook += len;
            if ("Inspect".equals(seg.state)) elapsedInspect += len;
        }
        long freeBook = Math.max(0, (long) Js.num(s.settings(), "freeBookSeconds", 0) - elapsedBook / 1000);
        int freeInspect = (int) Math.max(0, Js.integer(s.server, "freeInspectSeconds", 0) - elapsedInspect / 1000);
        int overrunRate = o.ticket != null ? o.ticket.pack.overrunCostPerKm : rate.overrunCostPerKm;
        String packId = o.ticket == null ? null : o.ticket.pack.id;
        return Js.obj(
                "state", o.state,
                "stateDuration", (int) ((now - o.current().from) / 1000),
                "rate", Js.money(perMinute),
                "totalCost", Js.money(bill.totalKops + bill.packKops),
                "freeBookSeconds", freeBook,
                "freeInspectSeconds", freeInspect,
                "overrunPriceFor1Km", Js.money(overrunRate),
                "overrunCost", Js.money(bill.overrunKops),
                "car", car == null ? null : car(s, car, true, u.isOperator()),
                "overrunCostValue", overrunRate,
                "overrunForCurrentOrderInKm", (int) Math.round(bill.overrunKm),
                "rateId", rate.id,
                "ratePackId", packId,
                "selectedRatePackId", packId,
                "carTicket", o.ticket == null ? null : ticket(s, o.ticket, now));
    }

    static JsonObject ticket(Store s, Ticket t, long now) {
        long left = Math.max(0, t.validUntil - now) / 1000;
        return Js.obj(
                "ratePackId", t.pack.id,
                "validUntil", iso(s, t.validUntil),
                "validFor", Js.obj("days", (int) (left / 86400), "hours", (int) (left / 3600 % 24),
                        "minutes", (int) (left / 60 % 60), "seconds", (int) (left % 60)),
                "overrunCostPerKmInKops", t.pack.overrunCostPerKm,
                "runIncluded", t.pack.runIncluded);
    }

    /** Straight-line kilometres from where the order began to where the car is now. */
    static double runKm(Order o, Car car) {
        if (car == null || !o.rentStarted) return 0;
        return Geo.meters(o.startLat, o.startLon, car.lat, car.lon) / 1000.0;
    }

    /** A car; its lock PIN and Bluetooth key only for the customer holding it. */
    static JsonObject car(Store s, Car c, boolean own, boolean operator) {
        Order held = s.orderOfCar(c.id);
        JsonObject carModel = Js.obj(
                "Brand", c.brand,
                "CarModelType", "ES".equals(c.modelType) ? "SCOOTER" : "OTHER",
                "Id", c.modelId,
                "IsElectricVehicle", c.electric,
                "ModelImageId", c.modelId,
                "ModelName", c.model,
                "SeatsNumber", c.seats,
                "TankCapacity", c.tankCapacity,
                "TransmissionType", "Manual".equalsIgnoreCase(c.transmission) ? 0 : 1);
        JsonObject o = Js.obj(
                "Id", c.id,
                "Lat", c.lat,
                "Lon", c.lon,
                "Brand", c.brand,
                "Model", c.model,
                "Discount", 0.0,
                "FuelLevel", c.fuelLevel,
                "FuelDistance", c.rangeKm * c.fuelLevel / 100,
                "Run", String.valueOf(Math.round(c.odometerKm)),
                "RegNumber", c.regNumber,
                "Color", c.color,
                "TransmissionType", c.transmission,
                "ModelImageId", c.modelId,
                "PartnerName", "",
                "IsCharging", false,
                "Azimuth", c.azimuth,
                "modelType", c.modelType,
                "CarModel", carModel,
                "canStartEngine", c.canStartEngine,
                "engineStarted", c.engineStarted,
                "IsOnline", true,
                "IsActive", c.available && !c.immobilized);
        if (own) {
            o.add("lockParameters", Js.obj("type", c.pin.isEmpty() ? "None" : "Pin", "pIN", c.pin.isEmpty() ? null : c.pin));
            if (c.bluetoothCode != null) {
                o.add("bluetooth", Js.obj("code", c.bluetoothCode, "checkAcc", false, "checkDoors", false, "doorsInverted", false));
            }
        }
        if (operator && held != null) o.add("Order", new JsonObject());
        return o;
    }

    static JsonObject radar(Store s, Radar r, long now) {
        return Js.obj(
                "isSearchingNow", r.searching(now),
                "carRadarParams", Js.obj(
                        "centerLat", r.lat,
                        "centerLon", r.lon,
                        "radiusMeters", r.radiusMeters,
                        "bookCarWhenFound", r.bookWhenFound,
                        "timeToSearch", Js.obj("days", r.days, "hours", r.hours, "minutes", r.minutes),
                        "radarId", r.id,
                        "endTime", iso(s, r.end)));
    }

    static JsonObject rentReport(User u, Trip t) {
        Bill b = t.bill;
        return Js.obj(
                "bonusesUsedInKops", b.bonusesUsedKops,
                "driveMinutes", b.driveMinutes,
                "parkMinutes", b.parkMinutes,
                "totalInKops", b.totalKops + b.packKops,
                "totalToPay", b.cardKops + b.debtKops,
                "overrunCost", b.overrunKops,
                "overrun", b.overrunKm,
                "totalOrdersCount", u.trips.size(),
                "startedOrdersCount", countStarted(u),
                "totalRun", t.runKm,
                "driveTotalInKops", b.driveKops,
                "parkTotalInKops", b.parkKops,
                "chooseRatesCostInKops", b.bookKops,
                "ratePacksSumInKops", b.packKops);
    }

    private static int countStarted(User u) {
        int n = 0;
        for (Trip t : u.trips) if (t.bill.driveMinutes > 0 || t.bill.parkMinutes > 0) n++;
        return n;
    }

    static JsonArray cards(User u) {
        JsonArray rows = new JsonArray();
        for (Card c : u.cards) {
            rows.add(Js.obj("Id", c.id, "BankName", c.bankName, "BankCardNumberLastDigits", c.last4,
                    "CardType", c.type, "IsDefaultCard", c.isDefault));
        }
        return rows;
    }

    /** {"response": {...}, "user": ...}, the wrapper of every car action. */
    static JsonObject action(Store s, User u, boolean ok, String message) {
        return Js.obj(
                "result", ok ? "ok" : "error",
                "response", Js.obj("code", ok ? 0 : 1, "userMessage", message, "isSuccess", ok),
                "user", u == null ? null : user(s, u));
    }
}
