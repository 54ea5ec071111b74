// Stand-in for the technician car-control endpoints of the app's backend, which can't be had here.
package backend;

import java.util.Map;

import backend.Model.Car;
import backend.Model.Order;
import backend.Model.Trip;
import backend.Model.User;

/**
 * The ten /admin/car/control calls. Only users whose access level contains "Operator" may use them (others get 403).
 * The answer is the {"response": {"isSuccess", "userMessage"}} text the technician card shows as a toast.
 */
final class AdminApi {

    private final Store s;

    private AdminApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store s) {
        AdminApi a = new AdminApi(s);
        r.add("POST", "/admin/car/control/{action}/{carId}", (req, p) -> a.control(req, p));
    }

    private Http.Resp control(Http.Req req, Map<String, String> p) {
        User operator = s.requireUser(req);
        if (!operator.isOperator()) throw new Http.ApiError(403, "Only operators can control cars");
        Car car = s.cars.get(p.get("carId"));
        if (car == null) throw new Http.ApiError(404, "The car is not found");
        Order order = s.orderOfCar(car.id);
        String action = p.get("action");
        String message;
        boolean ok = true;
        switch (action) {
            case "changeAvaliability":
                car.available = "true".equalsIgnoreCase(req.q("isAvaliable"));
                message = car.available ? "The car is available for customers" : "The car is hidden from customers";
                break;
            case "lock":
                car.locked = true;
                message = "The car is locked";
                break;
            case "unlock":
                car.locked = false;
                message = "The car is unlocked";
                break;
            case "immobilize":
                car.immobilized = true;
                car.engineStarted = false;
                message = "The engine is blocked";
                break;
            case "mobilize":
                car.immobilized = false;
                message = "The engine is released";
                break;
            case "rent":
            case "park":
                if (order == null) {
                    ok = false;
                    message = "The car has no order";
                } else {
                    Rentals.setState(s, order, "rent".equals(action) ? "Drive" : "Park");
                    car.locked = "park".equals(action);
                    message = "The order is switched to " + order.state;
                }
                break;
            case "finishRent":
                if (order == null) {
                    ok = false;
                    message = "The car has no order";
                } else {
                    Trip t = Rentals.finish(s, order, null, null);
                    message = "The order is finished, total " + Js.moneyText(t.bill.totalKops + t.bill.packKops, s.currency());
                }
                break;
            case "horn":
                car.hornCount++;
                message = "The car is honking";
                break;
            case "unlockBattery":
                car.batteryUnlocked = true;
                message = "The battery lock is open";
                break;
            default:
                throw new Http.ApiError(404, "Unknown car command: " + action);
        }
        s.console("Operator " + operator.id + " " + action + " " + car.id + ": " + message);
        return Http.Resp.json(Js.obj("result", ok ? "ok" : "error",
                "response", Js.obj("code", ok ? 0 : 1, "isSuccess", ok, "userMessage", message)));
    }
}
