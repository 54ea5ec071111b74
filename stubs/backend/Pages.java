// Stand-in for the images and web pages the app's backend serves, which can't be had here.
package backend;

import com.google.gson.JsonElement;

import backend.Model.Car;
import backend.Model.Order;
import backend.Model.Photo;
import backend.Model.Rate;
import backend.Model.RatePack;
import backend.Model.User;

/**
 * Car model pictures, car photos, the rent act, rate pages, refuelling rules, fines, parking rules, terms, the
 * document upload page and the invite (sign-up) page. Pages find the user by the sessid cookie or the ?sessid= the app appends.
 */
final class Pages {

    private final Store s;

    private Pages(Store s) {
        this.s = s;
    }

    static void register(Router r, Store s) {
        Pages a = new Pages(s);
        r.add("GET", "/CarModel/Image/{id}", (req, p) -> a.modelImage(p.get("id")));
        r.add("GET", "/api/car/photo/{id}", (req, p) -> a.carPhoto(p.get("id")));
        r.add("GET", "/profile/act", (req, p) -> a.act(req));
        r.add("GET", "/api/rates/html", (req, p) -> a.ratesPage(req));
        r.add("GET", "/docs/refueling-rules", (req, p) -> a.listPage("Refuelling rules", "refuelingRules"));
        r.add("GET", "/docs/rates", (req, p) -> a.ratesPage(req));
        r.add("GET", "/docs/fines", (req, p) -> a.listPage("Fines", "fines"));
        r.add("GET", "/docs/parking-rules", (req, p) -> a.listPage("Parking rules", "parkingRules"));
        r.add("GET", "/Content/profile/tpl/profile.terms.html", (req, p) -> a.listPage("Terms of use", "terms"));
        r.add("GET", "/imagesUploader/index", (req, p) -> a.uploader(req, ""));
        r.add("POST", "/imagesUploader/index", (req, p) -> a.upload(req));
        r.add("GET", "/sign-up", (req, p) -> a.invite(req));
    }

    private Http.Resp modelImage(String modelId) {
        for (Car c : s.cars.values()) {
            if (c.modelId.equals(modelId)) return Http.Resp.bytes("image/png", Png.carPicture(Png.colorOf(c.modelId)));
        }
        throw new Http.ApiError(404, "Unknown car model");
    }

    private Http.Resp carPhoto(String id) {
        Photo p = s.photos.get(id);
        if (p == null) throw new Http.ApiError(404, "The photo is not found");
        return Http.Resp.bytes(p.contentType, p.data);
    }

    /** The acceptance act of the caller's current car: what was reported and photographed. */
    private Http.Resp act(Http.Req req) {
        User u = s.user(req);
        if (u == null) return Html.page("Rent act", Html.p("Sign in to see the act."));
        Order o = s.orderOf(u);
        if (o == null) return Html.page("Rent act", Html.p("You have no car now."));
        Car car = s.cars.get(o.carId);
        StringBuilder body = new StringBuilder();
        body.append(Html.p(car.brand + " " + car.model + ", " + car.regNumber));
        body.append(Html.p("Booked: " + Render.dateTime(s, o.created) + ". State: " + o.state + "."));
        if (o.condition == null) {
            body.append(Html.p("No remarks about the car."));
        } else {
            body.append("<table>");
            for (java.util.Map.Entry<String, JsonElement> e : o.condition.entrySet()) {
                body.append("<tr><td>").append(Http.esc(e.getKey())).append("</td><td>")
                        .append(Http.esc(e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()))
                        .append("</td></tr>");
            }
            body.append("</table>");
        }
        body.append(Html.p("Photos of the car: " + car.gallery.size()));
        for (Photo p : car.gallery) body.append("<img width=\"160\" src=\"/api/car/photo/").append(Http.esc(p.id)).append("\"> ");
        return Html.page("Rent act", body.toString());
    }

    private Http.Resp ratesPage(Http.Req req) {
        String cur = s.currency();
        String packId = req.q("ratePackId");
        String rateId = req.q("rateId");
        StringBuilder body = new StringBuilder();
        if (packId == null) {
            body.append("<table><tr><th>Rate</th><th>Hours</th><th>Booking</th><th>Driving</th><th>Parking</th></tr>");
            for (Rate r : s.rates) {
                if (rateId != null && !rateId.equals(r.id)) continue;
                body.append("<tr><td>").append(Http.esc(r.name)).append("</td><td>")
                        .append(Js.fmt("%02d:00-%02d:00", r.fromHour, r.toHour)).append("</td><td>")
                        .append(Http.esc(Js.moneyText(r.bookRate, cur))).append("/min</td><td>")
                        .append(Http.esc(Js.moneyText(r.driveRate, cur))).append("/min</td><td>")
                        .append(Http.esc(Js.moneyText(r.parkRate, cur))).append("/min</td></tr>");
            }
            body.append("</table>");
            body.append(Html.p("Booking is free for the first " + Js.integer(s.settings(), "freeBookSeconds", 0) / 60 + " minutes."));
        }
        if (rateId == null) {
            body.append("<table><tr><th>Rate pack</th><th>Price</th><th>Minutes</th><th>Kilometres</th><th>Beyond, per km</th></tr>");
            for (RatePack p : s.packs.values()) {
                if (packId != null && !packId.equals(p.id)) continue;
                body.append("<tr><td>").append(Http.esc(p.name)).append("</td><td>").append(Http.esc(Js.moneyText(p.costInKops, cur)))
                        .append("</td><td>").append(p.minutesIncluded).append("</td><td>").append(p.runIncluded)
                        .append("</td><td>").append(Http.esc(Js.moneyText(p.overrunCostPerKm, cur))).append("</td></tr>");
            }
            body.append("</table>");
        }
        return Html.page("Rates", body.toString());
    }

    private Http.Resp listPage(String title, String key) {
        StringBuilder body = new StringBuilder("<ol>");
        for (JsonElement e : Js.list(s.pages, key)) body.append("<li>").append(Http.esc(e.getAsString())).append("</li>");
        return Html.page(title, body.append("</ol>").toString());
    }

    private Http.Resp uploader(Http.Req req, String message) {
        User u = s.user(req);
        if (u == null) return Html.page("Documents", Html.p("Sign in to upload your documents."));
        String body = (message.isEmpty() ? "" : Html.p(message))
                + Html.p(u.needUploadDocuments ? "Upload photos of your driving licence." : "Your documents are received.")
                + "<form method=\"post\" enctype=\"multipart/form-data\" action=\"/imagesUploader/index\">"
                + Html.hidden("sessid", s.session(req).id)
                + "<label>Front side<input type=\"file\" name=\"driversLicence1\"></label>"
                + "<label>Back side<input type=\"file\" name=\"driversLicence2\"></label>"
                + "<button type=\"submit\">Upload</button></form>";
        return Html.page("Documents", body);
    }

    private Http.Resp upload(Http.Req req) {
        Http.Multipart mp = req.multipart();
        String sessid = mp.fields.get("sessid");
        User u = s.user(req);
        if (u == null && sessid != null && s.sessions.containsKey(sessid)) u = s.users.get(s.sessions.get(sessid).userId);
        if (u == null) return Html.page("Documents", Html.p("Sign in to upload your documents."));
        for (String part : new String[]{"driversLicence1", "driversLicence2"}) {
            if (!AuthApi.isImage(mp.files.get(part))) return uploader(req, "Attach both photos as pictures.");
        }
        u.documents.put("driversLicence1", mp.files.get("driversLicence1"));
        u.documents.put("driversLicence2", mp.files.get("driversLicence2"));
        u.needUploadDocuments = false;
        return Html.page("Documents", Html.p("Thank you, your documents are received. Return to the app."));
    }

    private Http.Resp invite(Http.Req req) {
        String promo = req.q("promo");
        User inviter = null;
        for (User u : s.users.values()) if (promo != null && promo.equalsIgnoreCase(u.promoCode)) inviter = u;
        int bonus = Js.integer(Js.child(s.branding, "bonuses"), "signupBonus", 0);
        String body = inviter == null ? Html.p("Install the app and sign up to ride.")
                : Html.p(inviter.firstName + " invites you. Sign up in the app with the promo code " + inviter.promoCode
                + " and get " + bonus + " " + s.currency() + " of bonuses.");
        return Html.page("Car sharing", body);
    }
}
