// Stand-in for the billing of the app's backend, which can't be had here: prices an order from its rate and times and takes the payment.
package backend;

import java.util.List;

import backend.Model.Bill;
import backend.Model.Card;
import backend.Model.Multiplier;
import backend.Model.Payment;
import backend.Model.Rate;
import backend.Model.Segment;
import backend.Model.Ticket;
import backend.Model.User;

/** Prices orders and moves money between the bonus balance, the default card and debt. */
final class Billing {

    private Billing() {
    }

    /** Started minutes: any part of a minute counts as a whole one. */
    static int minutes(long millis) {
        return (int) ((Math.max(0, millis) + 59999) / 60000);
    }

    /**
     * The cost of an order: booking and inspection beyond their free time at the booking rate, driving and parking
     * at their rates (a rate pack covers its included minutes, driving first), the unlock price once a rent started,
     * insurance per driving minute, overrun beyond the included kilometres; then the user's active multipliers for
     * the weekday the order began.
     */
    static Bill price(Store s, User u, List<Segment> segments, long created, Ticket ticket, double runKm,
                      boolean rentStarted, long end) {
        Bill b = new Bill();
        Rate rate = s.rateAt(created);
        b.rateName = rate.name;
        b.bookRate = rate.bookRate;
        b.driveRate = rate.driveRate;
        b.parkRate = rate.parkRate;
        long book = 0, inspect = 0, drive = 0, park = 0;
        for (Segment seg : segments) {
            long len = (seg.to == 0 ? end : seg.to) - seg.from;
            if ("Book".equals(seg.state)) book += len;
            else if ("Inspect".equals(seg.state)) inspect += len;
            else if ("Drive".equals(seg.state)) drive += len;
            else if ("Park".equals(seg.state)) park += len;
        }
        long freeBook = (long) Js.num(s.settings(), "freeBookSeconds", 0) * 1000;
        long freeInspect = (long) Js.num(s.server, "freeInspectSeconds", 0) * 1000;
        b.bookMinutes = minutes(book) + minutes(inspect);
        int chargedBook = minutes(book - freeBook) + minutes(inspect - freeInspect);
        b.driveMinutes = minutes(drive);
        b.parkMinutes = minutes(park);
        int chargedDrive = b.driveMinutes;
        int chargedPark = b.parkMinutes;
        int runIncluded = rate.runIncluded;
        int overrunRate = rate.overrunCostPerKm;
        if (ticket != null) {
            int included = ticket.pack.minutesIncluded;
            int coverDrive = Math.min(included, chargedDrive);
            chargedDrive -= coverDrive;
            chargedPark -= Math.min(included - coverDrive, chargedPark);
            runIncluded = ticket.pack.runIncluded;
            overrunRate = ticket.pack.overrunCostPerKm;
            b.packKops = ticket.pack.costInKops;
        }
        b.bookKops = (long) chargedBook * rate.bookRate;
        b.driveKops = (long) chargedDrive * rate.driveRate;
        b.parkKops = (long) chargedPark * rate.parkRate;
        b.unlockKops = rentStarted ? rate.unlockPrice : 0;
        b.insuranceKops = u.insurance ? (long) b.driveMinutes * (long) Js.num(s.server, "insurancePerMinuteKops", 0) : 0;
        if (runIncluded > 0 || ticket != null) {
            b.overrunKm = Math.max(0, runKm - runIncluded);
            b.overrunKops = Math.round(b.overrunKm * overrunRate);
        }
        long subtotal = b.bookKops + b.driveKops + b.parkKops + b.unlockKops + b.insuranceKops + b.overrunKops;
        if (u.useRatesMultipliers) {
            int weekday = s.local(created).getDayOfWeek().getValue();
            for (Multiplier m : u.multipliers) {
                if (m.active && (m.days.isEmpty() || m.days.contains(weekday))) subtotal = Math.round(subtotal * m.factor);
            }
        }
        b.totalKops = subtotal;
        return b;
    }

    /** Takes the payment for a finished order: an organization pays its members' corporate rides. */
    static Payment settle(Store s, User u, Bill b, String organizationName, long time) {
        Payment p = new Payment();
        p.time = time;
        if (organizationName != null) {
            p.description = "Billed to " + organizationName;
            return p;
        }
        p.description = "Payment for the ride";
        takeMoney(u, b.totalKops, p);
        b.bonusesUsedKops = p.bonusKops;
        b.cardKops = p.cardKops;
        b.debtKops = b.totalKops - p.bonusKops - p.cardKops;
        return p;
    }

    /** A purchase that must be paid now (a rate pack): null when neither bonuses nor a card can pay it. */
    static Payment charge(User u, long amount, String description, long time) {
        if (u.defaultCard() == null && Math.max(0, u.balanceKops) < amount) return null;
        Payment p = new Payment();
        p.time = time;
        p.description = description;
        takeMoney(u, amount, p);
        return p;
    }

    /** Bonuses first, then the default card; without a card the rest becomes debt (a negative balance). */
    private static void takeMoney(User u, long amount, Payment p) {
        long bonus = Math.min(Math.max(0, u.balanceKops), amount);
        u.balanceKops -= bonus;
        p.bonusKops = bonus;
        long rest = amount - bonus;
        Card card = u.defaultCard();
        if (card != null) {
            p.cardKops = rest;
        } else {
            u.balanceKops -= rest;
        }
    }
}
