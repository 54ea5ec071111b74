// Stand-in for the data model of the app's backend (users, cars, orders, payments), which can't be had here.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The records the stand-in keeps in memory. Amounts are in kopecks, times in epoch milliseconds. */
final class Model {

    private Model() {
    }

    static final class User {
        String id;
        String phone = "";
        String email = "";
        String password = "";
        String firstName = "";
        String surname = "";
        String patronymic = "";
        boolean blocked;
        boolean validated;
        boolean needUploadDocuments;
        boolean insurance;
        boolean askForSelfie;
        String accessLevel = "Customer";
        long balanceKops;
        String promoCode = "";
        String fcmId;
        String currentOrgId;
        boolean useRatesMultipliers;
        final List<Card> cards = new ArrayList<>();
        final List<Org> orgs = new ArrayList<>();
        final List<Multiplier> multipliers = new ArrayList<>();
        final List<Trip> trips = new ArrayList<>();
        final List<Radar> radars = new ArrayList<>();
        final Set<String> pushTokens = new HashSet<>();
        /** Pages (paths on this server) to show the user once, as popups with the next user data. */
        final List<String> popups = new ArrayList<>();
        final Set<String> vouchersUsed = new HashSet<>();
        final Map<String, byte[]> documents = new LinkedHashMap<>();

        Card defaultCard() {
            for (Card c : cards) if (c.isDefault) return c;
            return cards.isEmpty() ? null : cards.get(0);
        }

        boolean isOperator() {
            return accessLevel != null && accessLevel.contains("Operator");
        }

        String fullName() {
            return (firstName + " " + surname).trim();
        }
    }

    static final class Card {
        String id;
        String bankName = "";
        String last4 = "";
        int type;
        boolean isDefault;
    }

    static final class Org {
        String id;
        String name;
    }

    static final class Multiplier {
        String id;
        String displayName = "";
        String description = "";
        double factor = 1.0;
        final Set<Integer> days = new HashSet<>();
        boolean active;
        boolean readOnly;
    }

    static final class FuelCard {
        String number;
        String pin;
        String fuelType;
    }

    static final class Car {
        String id;
        String brand;
        String model;
        String modelId;
        String regNumber;
        String color;
        double lat;
        double lon;
        int azimuth;
        int fuelLevel;
        int rangeKm;
        double odometerKm;
        String transmission = "Automatic";
        int seats;
        double tankCapacity;
        String modelType = "ICE";
        boolean electric;
        String qrCode = "";
        String pin = "";
        boolean canStartEngine;
        boolean engineStarted;
        boolean locked = true;
        boolean available = true;
        boolean immobilized;
        boolean batteryUnlocked;
        int hornCount;
        List<Integer> bluetoothCode;
        FuelCard fuelCard;
        final List<Photo> gallery = new ArrayList<>();
    }

    static final class Photo {
        String id;
        String carId;
        byte[] data;
        String contentType;
        boolean original;
        int order;
        long created;
        String troubleType = "";
    }

    static final class Rate {
        String id;
        String name;
        int bookRate;
        int parkRate;
        int driveRate;
        int fromHour;
        int toHour;
        int overrunCostPerKm;
        int runIncluded;
        int unlockPrice;

        boolean covers(int hour) {
            if (fromHour == toHour) return true;
            if (fromHour < toHour) return hour >= fromHour && hour < toHour;
            return hour >= fromHour || hour < toHour;
        }
    }

    static final class RatePack {
        String id;
        String name;
        long costInKops;
        int minutesIncluded;
        int runIncluded;
        int overrunCostPerKm;
    }

    static final class Ticket {
        RatePack pack;
        long boughtAt;
        long validUntil;
    }

    /** One stretch of an order in one state. */
    static final class Segment {
        String state;
        long from;
        long to;

        Segment(String state, long from) {
            this.state = state;
            this.from = from;
        }
    }

    /** A car booked or rented by a user right now. */
    static final class Order {
        String id;
        String userId;
        String carId;
        String state;
        long created;
        String organizationId;
        Ticket ticket;
        double startLat;
        double startLon;
        boolean rentStarted;
        JsonObject condition;
        final List<Segment> segments = new ArrayList<>();
        final List<Payment> payments = new ArrayList<>();

        Segment current() {
            return segments.get(segments.size() - 1);
        }
    }

    /** What a finished order cost. */
    static final class Bill {
        int bookMinutes;
        int driveMinutes;
        int parkMinutes;
        long bookKops;
        long driveKops;
        long parkKops;
        long unlockKops;
        long insuranceKops;
        long overrunKops;
        double overrunKm;
        long packKops;
        long totalKops;
        long bonusesUsedKops;
        long cardKops;
        long debtKops;
        String rateName = "";
        int bookRate;
        int driveRate;
        int parkRate;
    }

    static final class Payment {
        long time;
        long bonusKops;
        long cardKops;
        String description;
    }

    /** A finished order. */
    static final class Trip {
        String id;
        String carId;
        String brand;
        String model;
        String color;
        String regNumber;
        String modelId;
        long start;
        long end;
        double runKm;
        double endLat;
        double endLon;
        String organizationId;
        Bill bill;
        final List<Segment> segments = new ArrayList<>();
        final List<Payment> payments = new ArrayList<>();
    }

    static final class Radar {
        String id;
        double lat;
        double lon;
        int radiusMeters;
        boolean bookWhenFound;
        int days;
        int hours;
        int minutes;
        long created;
        long end;
        boolean stopped;
        String foundCarId;

        boolean searching(long now) {
            return !stopped && foundCarId == null && now < end;
        }
    }

    static final class SmsCode {
        String phone;
        String code;
        long created;
        long expires;
        int attempts;
        long penaltyUntil;
    }

    static final class Session {
        String id;
        String userId;
        long created;
    }

    static final class Voucher {
        String code;
        long bonusKops;
        String validUntil;
    }

    static final class ImportableUser {
        String phone;
        String email;
        String firstName;
        String surname;
        long balanceKops;
    }

    /** A card waiting for its 3-D Secure answer. */
    static final class PendingCard {
        String md;
        String paReq;
        String paRes;
        String userId;
        String holder;
        String last4;
        int type;
        long created;
    }

    /** A web payment form handed out by /payments/paymentUrl. */
    static final class PaymentForm {
        String token;
        String userId;
        long created;
        boolean used;
    }

    /** One step of the sign-up chat script from the seed file. */
    static final class ChatStep {
        String id;
        final List<String> texts = new ArrayList<>();
        String answerType;
        String field;
        final List<String[]> items = new ArrayList<>(); // {text, data, opt}
    }

    /** Where one user stands in the sign-up chat. */
    static final class ChatProgress {
        int current;
        final Map<String, String> answers = new LinkedHashMap<>();
        final Map<String, List<String>> photoIds = new LinkedHashMap<>();
        final Map<String, Long> requestedAt = new LinkedHashMap<>();
        final Map<String, Long> answeredAt = new LinkedHashMap<>();
    }

    static final class Upload {
        String id;
        byte[] data;
        String contentType;
    }
}
