// Stand-in for the storage of the app's backend, which can't be had here: all state in memory, seeded from seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import backend.Model.Car;
import backend.Model.ChatProgress;
import backend.Model.ChatStep;
import backend.Model.ImportableUser;
import backend.Model.Order;
import backend.Model.PaymentForm;
import backend.Model.PendingCard;
import backend.Model.Photo;
import backend.Model.Rate;
import backend.Model.RatePack;
import backend.Model.Segment;
import backend.Model.Session;
import backend.Model.SmsCode;
import backend.Model.Upload;
import backend.Model.User;
import backend.Model.Voucher;

/** Everything the stand-in knows. Callers hold the store's monitor while they read or change it. */
final class Store {

    final JsonObject branding;
    final JsonObject customMenu;
    final JsonObject server;
    final JsonObject zones;
    final JsonArray fuelStations;
    final JsonArray places;
    final JsonObject pages;
    final ZoneId zone;
    final String translationTable;
    final String translationHash;

    /** This server's own address, for the links it hands out outside a request (set once it listens). */
    String selfUrl = "";
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, ImportableUser> importable = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, SmsCode> smsCodes = new LinkedHashMap<>();
    final Map<String, String> lastSmsCodes = new LinkedHashMap<>();
    final Map<String, String[]> captchas = new LinkedHashMap<>();
    final Map<String, Car> cars = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Rate> rates = new ArrayList<>();
    final Map<String, RatePack> packs = new LinkedHashMap<>();
    final Map<String, Voucher> vouchers = new LinkedHashMap<>();
    final Map<String, PendingCard> pendingCards = new LinkedHashMap<>();
    final Map<String, PaymentForm> paymentForms = new LinkedHashMap<>();
    final List<ChatStep> chatSteps = new ArrayList<>();
    final Map<String, ChatProgress> chats = new LinkedHashMap<>(); // by user id
    final Map<String, User> newCustomers = new LinkedHashMap<>(); // by user id: phones the sign-in didn't know, until the chat registers them
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final Map<String, Photo> photos = new LinkedHashMap<>();
    final List<JsonObject> potentialClients = new ArrayList<>();

    final Random random = new SecureRandom();
    private long nextId = 1;

    Store(File seedFile) throws IOException {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        branding = Js.child(seed, "branding");
        customMenu = Js.child(seed, "customMenu");
        server = Js.child(seed, "server");
        zones = Js.child(seed, "zones");
        fuelStations = Js.list(seed, "fuelStations");
        places = Js.list(seed, "places");
        pages = Js.child(seed, "pages");
        zone = ZoneId.of(Js.str(server, "timeZone", "UTC"));

        StringBuilder table = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : Js.child(seed, "translations").entrySet()) {
            table.append(e.getKey()).append(": '").append(escapeTranslation(e.getValue().getAsString())).append("'\n");
        }
        byte[] tableBytes = table.toString().getBytes(StandardCharsets.UTF_8);
        translationTable = Base64.getEncoder().encodeToString(tableBytes);
        translationHash = sha1(tableBytes).substring(0, 16);

        for (JsonElement e : Js.list(seed, "perMinuteRates")) {
            JsonObject o = e.getAsJsonObject();
            Rate r = new Rate();
            r.id = Js.str(o, "id", "");
            r.name = Js.str(o, "name", "");
            r.bookRate = Js.integer(o, "bookRate", 0);
            r.parkRate = Js.integer(o, "parkRate", 0);
            r.driveRate = Js.integer(o, "driveRate", 0);
            r.fromHour = Js.integer(o, "fromHour", 0);
            r.toHour = Js.integer(o, "toHour", 0);
            r.overrunCostPerKm = Js.integer(o, "overrunCostPerKm", 0);
            r.runIncluded = Js.integer(o, "runIncluded", 0);
            r.unlockPrice = Js.integer(o, "unlockPrice", 0);
            rates.add(r);
        }
        for (JsonElement e : Js.list(seed, "ratePacks")) {
            JsonObject o = e.getAsJsonObject();
            RatePack p = new RatePack();
            p.id = Js.str(o, "id", "");
            p.name = Js.str(o, "name", "");
            p.costInKops = (long) Js.num(o, "costInKops", 0);
            p.minutesIncluded = Js.integer(o, "minutesIncluded", 0);
            p.runIncluded = Js.integer(o, "runIncluded", 0);
            p.overrunCostPerKm = Js.integer(o, "overrunCostPerKm", 0);
            packs.put(p.id, p);
        }
        for (JsonElement e : Js.list(seed, "vouchers")) {
            JsonObject o = e.getAsJsonObject();
            Voucher v = new Voucher();
            v.code = Js.str(o, "code", "");
            v.bonusKops = Js.kops(Js.str(o, "bonus", "0"));
            v.validUntil = Js.str(o, "validUntil", "");
            vouchers.put(v.code.toUpperCase(), v);
        }
        for (JsonElement e : Js.list(seed, "cars")) {
            Car c = SeedReader.car(e.getAsJsonObject());
            cars.put(c.id, c);
            for (JsonElement d : Js.list(e.getAsJsonObject(), "existingDamage")) {
                addPhoto(c, Png.carPicture(Png.colorOf(d.getAsString())), d.getAsString());
            }
        }
        for (JsonElement e : Js.list(seed, "importableUsers")) {
            JsonObject o = e.getAsJsonObject();
            ImportableUser u = new ImportableUser();
            u.phone = digits(Js.str(o, "phone", ""));
            u.email = Js.str(o, "email", "");
            u.firstName = Js.str(o, "firstName", "");
            u.surname = Js.str(o, "surname", "");
            u.balanceKops = Js.kops(Js.str(o, "balance", "0"));
            importable.put(u.phone, u);
        }
        for (JsonElement e : Js.list(seed, "signupChat")) {
            chatSteps.add(SeedReader.chatStep(e.getAsJsonObject()));
        }
        long now = now();
        for (JsonElement e : Js.list(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = SeedReader.user(o);
            users.put(u.id, u);
            for (JsonElement t : Js.list(o, "trips")) {
                u.trips.add(SeedReader.trip(this, u, t.getAsJsonObject(), now));
            }
        }
        for (JsonElement e : Js.list(seed, "bookings")) {
            JsonObject o = e.getAsJsonObject();
            Car car = cars.get(Js.str(o, "carId", ""));
            User user = users.get(Js.str(o, "userId", ""));
            if (car == null || user == null) continue;
            Order order = new Order();
            order.id = newId("order");
            order.userId = user.id;
            order.carId = car.id;
            order.state = Js.str(o, "state", "Book");
            order.created = now - TimeUnit.MINUTES.toMillis(Js.integer(o, "minutesAgo", 0));
            order.startLat = car.lat;
            order.startLon = car.lon;
            order.segments.add(new Segment(order.state, order.created));
            orders.put(order.id, order);
        }
    }

    long now() {
        return System.currentTimeMillis();
    }

    ZonedDateTime local(long millis) {
        return Instant.ofEpochMilli(millis).atZone(zone);
    }

    /** Files a photo into the car's gallery, tagged with its trouble type. */
    void addPhoto(Car car, byte[] data, String troubleType) {
        Photo p = new Photo();
        p.id = newId("photo");
        p.carId = car.id;
        p.data = data;
        p.contentType = (data[0] & 0xFF) == 0x89 ? "image/png" : "image/jpeg";
        p.original = true;
        p.order = car.gallery.size();
        p.created = now();
        p.troubleType = troubleType;
        car.gallery.add(p);
        photos.put(p.id, p);
    }

    synchronized String newId(String prefix) {
        return prefix + "-" + (nextId++);
    }

    /** A random token for sessions, captcha keys and 3-D Secure answers. */
    String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 24; i++) sb.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(36)));
        return sb.toString();
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append((char) ('0' + random.nextInt(10)));
        return sb.toString();
    }

    /** The stand-in's console: what a real backend would send by SMS or e-mail is printed here. */
    void console(String line) {
        System.out.println("[stand-in backend] " + line);
        System.out.flush();
    }

    JsonObject settings() {
        return Js.child(branding, "settings");
    }

    JsonObject authSettings() {
        return Js.child(branding, "authentication");
    }

    String currency() {
        return Js.str(Js.child(branding, "i18n"), "currencySymbol", "");
    }

    // ---- lookups ----

    User userByPhone(String phone) {
        String d = digits(phone);
        if (d.isEmpty()) return null;
        for (User u : users.values()) if (d.equals(digits(u.phone))) return u;
        return null;
    }

    User userByEmail(String email) {
        if (email == null || email.trim().isEmpty()) return null;
        for (User u : users.values()) if (email.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    Session session(Http.Req req) {
        String id = req.cookie("sessid");
        if (id == null || !sessions.containsKey(id)) id = req.q("sessid");
        return id == null ? null : sessions.get(id);
    }

    User user(Http.Req req) {
        Session s = session(req);
        return s == null || s.userId == null ? null : users.get(s.userId);
    }

    /** The signed-in user, or a 401 the app reads as "signed out". */
    User requireUser(Http.Req req) {
        User u = user(req);
        if (u == null) throw new Http.ApiError(401, "Please sign in");
        return u;
    }

    Session newSession(String userId) {
        Session s = new Session();
        s.id = token();
        s.userId = userId;
        s.created = now();
        sessions.put(s.id, s);
        return s;
    }

    Order orderOf(User u) {
        for (Order o : orders.values()) if (o.userId.equals(u.id)) return o;
        return null;
    }

    Order orderOfCar(String carId) {
        for (Order o : orders.values()) if (o.carId.equals(carId)) return o;
        return null;
    }

    /** The per-minute rate in force at the given moment (by local hour). */
    Rate rateAt(long millis) {
        int hour = local(millis).getHour();
        for (Rate r : rates) if (r.covers(hour)) return r;
        return rates.isEmpty() ? new Rate() : rates.get(0);
    }

    String baseUrl(Http.Req req) {
        return "http://" + req.host();
    }

    /** Links in the seed may be paths on this server; they are handed out as absolute URLs. */
    String absolute(Http.Req req, String link) {
        if (link == null || link.isEmpty() || !link.startsWith("/")) return link;
        return baseUrl(req) + link;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static String escapeTranslation(String v) {
        return v.replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'").replace("\"", "\\\"");
    }

    static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
