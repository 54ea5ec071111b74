// Stand-in for the rent logic of the app's backend, which can't be had here: booking, state changes, rate packs and the end of a ride.
package backend;

import backend.Model.Bill;
import backend.Model.Car;
import backend.Model.Order;
import backend.Model.Org;
import backend.Model.Payment;
import backend.Model.RatePack;
import backend.Model.Segment;
import backend.Model.Ticket;
import backend.Model.Trip;
import backend.Model.User;

/** Operations on orders shared by the customer, radar and operator endpoints. */
final class Rentals {

    private Rentals() {
    }

    /** Why this user may not take a car now, or null. */
    static String userProblem(Store s, User u) {
        if (u.blocked) return "Your account is blocked";
        if (u.needUploadDocuments) return "Upload your documents first";
        if (!u.validated) return "Your account is awaiting validation";
        if (u.balanceKops < 0) return "Pay your debt of " + Js.moneyText(-u.balanceKops, s.currency()) + " first";
        if (s.orderOf(u) != null) return "You already have a car";
        return null;
    }

    /** Why this car may not be taken by this user now, or null. */
    static String carProblem(Store s, Car c, User u) {
        if (c == null) return "The car is not found";
        Order held = s.orderOfCar(c.id);
        if (held != null && !held.userId.equals(u.id)) return "The car is already booked by another customer";
        if (!c.available || c.immobilized) return "The car is not available now";
        return null;
    }

    static Order book(Store s, User u, Car c, String organizationId) {
        long now = s.now();
        Order o = new Order();
        o.id = s.newId("order");
        o.userId = u.id;
        o.carId = c.id;
        o.state = "Book";
        o.created = now;
        o.organizationId = organizationId;
        o.startLat = c.lat;
        o.startLon = c.lon;
        o.segments.add(new Segment("Book", now));
        s.orders.put(o.id, o);
        s.console("Booked " + c.id + " for " + u.id);
        return o;
    }

    static void setState(Store s, Order o, String state) {
        if (state.equals(o.state)) return;
        long now = s.now();
        o.current().to = now;
        o.segments.add(new Segment(state, now));
        o.state = state;
        if ("Drive".equals(state) && !o.rentStarted) {
            Car car = s.cars.get(o.carId);
            o.rentStarted = true;
            if (car != null) {
                o.startLat = car.lat;
                o.startLon = car.lon;
            }
        }
    }

    /** Buys a rate pack for the order (a corporate order bills it to the organization); the message when it can't be paid, else null. */
    static String buyPack(Store s, User u, Order o, RatePack pack) {
        if (o.ticket != null) return "A rate pack is already bought for this ride";
        long now = s.now();
        Payment p;
        if (o.organizationId != null) {
            p = new Payment();
            p.time = now;
            p.description = "Rate pack " + pack.name + ", billed to " + orgName(u, o.organizationId);
        } else {
            p = Billing.charge(u, pack.costInKops, "Rate pack " + pack.name, now);
            if (p == null) return "Attach a bank card to buy the rate pack";
        }
        Ticket t = new Ticket();
        t.pack = pack;
        t.boughtAt = now;
        t.validUntil = now + pack.minutesIncluded * 60000L;
        o.ticket = t;
        o.payments.add(p);
        return null;
    }

    static boolean member(User u, String orgId) {
        for (Org o : u.orgs) if (o.id.equals(orgId)) return true;
        return false;
    }

    static String orgName(User u, String orgId) {
        if (orgId == null) return null;
        for (Org o : u.orgs) if (o.id.equals(orgId)) return o.name;
        return orgId;
    }

    /** Ends the order: prices and pays it, files the trip and parks the car where the ride ended. */
    static Trip finish(Store s, Order o, Double lat, Double lon) {
        long now = s.now();
        User u = s.users.get(o.userId);
        Car car = s.cars.get(o.carId);
        o.current().to = now;
        if (car != null && o.rentStarted && lat != null && lon != null) {
            car.lat = lat;
            car.lon = lon;
        }
        double runKm = Render.runKm(o, car);
        Bill bill = Billing.price(s, u, o.segments, o.created, o.ticket, runKm, o.rentStarted, now);
        Payment payment = Billing.settle(s, u, bill, orgName(u, o.organizationId), now);
        Trip t = new Trip();
        t.id = s.newId("trip");
        t.carId = o.carId;
        if (car != null) {
            t.brand = car.brand;
            t.model = car.model;
            t.color = car.color;
            t.regNumber = car.regNumber;
            t.modelId = car.modelId;
            t.endLat = car.lat;
            t.endLon = car.lon;
            car.odometerKm += runKm;
            if (car.rangeKm > 0) car.fuelLevel = Math.max(0, car.fuelLevel - (int) Math.round(runKm * 100 / car.rangeKm));
            car.locked = true;
            car.engineStarted = false;
        }
        t.start = o.created;
        t.end = now;
        t.runKm = runKm;
        t.organizationId = o.organizationId;
        t.bill = bill;
        t.segments.addAll(o.segments);
        t.payments.addAll(o.payments);
        t.payments.add(payment);
        u.trips.add(t);
        s.orders.remove(o.id);
        s.console("Finished " + o.id + " of " + u.id + ": " + Js.moneyText(bill.totalKops + bill.packKops, s.currency()));
        return t;
    }
}
