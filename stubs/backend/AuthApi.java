// Stand-in for the sign-in and sign-up endpoints of the app's backend, which can't be had here.
package backend;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import backend.Model.ImportableUser;
import backend.Model.Session;
import backend.Model.SmsCode;
import backend.Model.User;

/**
 * Captcha, SMS code, sign-in (phone + code, e-mail + password), import, sign-out, user info, sign-up, potential
 * client and push token registration. SMS codes are random per request and printed on the console.
 */
final class AuthApi {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final List<String> SIGN_UP_PHOTOS = Arrays.asList(
            "passportScan1", "passportScan2", "driversLicence1", "driversLicence2", "driversSelfie");

    private final Store s;

    private AuthApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store s) {
        AuthApi a = new AuthApi(s);
        r.add("GET", "/captcha/image", (req, p) -> a.captcha());
        r.add("POST", "/profile/smstoken", (req, p) -> a.smsToken(req));
        r.add("POST", "/profile/signin", (req, p) -> a.signIn(req));
        r.add("POST", "/profile/signin/import", (req, p) -> a.importUser(req));
        r.add("POST", "/profile/signout", (req, p) -> a.signOut(req));
        r.add("POST", "/profile/userinfo", (req, p) -> a.userInfo(req));
        r.add("POST", "/sign-up", (req, p) -> a.signUp(req));
        r.add("POST", "/admin/customer/potential", (req, p) -> a.potentialClient(req));
        r.add("POST", "/firebase/iidtoken", (req, p) -> a.pushToken(req));
        r.add("POST", "/firebase/iidtoken/remove", (req, p) -> a.removePushToken(req));
    }

    // ---- captcha ----

    private Http.Resp captcha() {
        String text = s.randomDigits(Js.integer(s.server, "captchaLength", 5));
        String key = s.token();
        long expires = s.now() + Js.integer(s.server, "captchaLifetimeSeconds", 600) * 1000L;
        s.captchas.put(key, new String[]{text, String.valueOf(expires)});
        return Http.Resp.bytes("image/png", Png.digits(text, s.random.nextLong())).cookie("captcha_key", key);
    }

    /** A captcha answer is good once: the key is spent whatever the answer. */
    private void checkCaptcha(String key, String answer) {
        if (key == null) throw new Http.ApiError(400, "Enter the code from the picture");
        String[] c = s.captchas.remove(key);
        if (c == null || Long.parseLong(c[1]) < s.now()) throw new Http.ApiError(400, "The captcha has expired, load a new one");
        if (answer == null || !c[0].equals(answer.trim())) throw new Http.ApiError(400, "Wrong captcha, try again");
    }

    // ---- SMS code ----

    private Http.Resp smsToken(Http.Req req) {
        JsonObject body = req.json();
        String phone = Store.digits(Js.str(body, "PhoneNumber", ""));
        if (phone.length() < 10) throw new Http.ApiError(400, "Enter a full phone number");
        JsonObject auth = s.authSettings();
        if (Js.bool(auth, "useCaptchaOnSignIn", false)) checkCaptcha(req.cookie("captcha_key"), Js.str(body, "Captcha", ""));
        long now = s.now();
        long delay = Js.integer(auth, "smsAuthCodeSubsequentCreationDelaySeconds", 0) * 1000L;
        SmsCode code = s.smsCodes.get(phone);
        if (code != null && code.penaltyUntil > now) {
            return Http.Resp.json(Js.obj("validForSeconds", 0f, "cantRecreateTokenForSeconds", (code.penaltyUntil - now) / 1000f,
                    "hasReachedMaxAttemptsCount", true));
        }
        if (code != null && now < code.created + delay && now < code.expires) {
            return Http.Resp.json(Js.obj("validForSeconds", (code.expires - now) / 1000f,
                    "cantRecreateTokenForSeconds", (code.created + delay - now) / 1000f, "hasReachedMaxAttemptsCount", false));
        }
        code = new SmsCode();
        code.phone = phone;
        code.code = s.randomDigits(Js.integer(s.server, "smsCodeLength", 4));
        code.created = now;
        code.expires = now + Js.integer(auth, "smsAuthCodeLifetimeSeconds", 300) * 1000L;
        s.smsCodes.put(phone, code);
        s.lastSmsCodes.put(phone, code.code);
        s.console("SMS to +" + phone + ": your sign-in code is " + code.code);
        return Http.Resp.json(Js.obj("validForSeconds", (code.expires - now) / 1000f,
                "cantRecreateTokenForSeconds", delay / 1000f, "hasReachedMaxAttemptsCount", false));
    }

    /** Null when the code is right; otherwise the login result the app shows. A right code stays usable until a sign-in succeeds. */
    private String checkCode(String phone, String given) {
        long now = s.now();
        SmsCode code = s.smsCodes.get(phone);
        if (code == null) return "CodeHasExpired";
        if (code.penaltyUntil > now) return "MaxNumberOfAttemptsExceeded";
        if (now > code.expires) return "CodeHasExpired";
        if (!code.code.equals(given == null ? "" : given.trim())) {
            code.attempts++;
            JsonObject auth = s.authSettings();
            if (code.attempts >= Js.integer(auth, "maxSmsAuthCodeSubmissionsAttempts", 3)) {
                code.expires = now;
                code.penaltyUntil = now + Js.integer(auth, "maxNumberOfAttemptsExceededPenaltyTimeSeconds", 0) * 1000L;
                return "MaxNumberOfAttemptsExceeded";
            }
            return "Rejected";
        }
        return null;
    }

    // ---- sign-in ----

    private Http.Resp signIn(Http.Req req) {
        JsonObject body = req.json();
        if (body.has("PhoneNumber") || body.has("SmsCode")) {
            String phone = Store.digits(Js.str(body, "PhoneNumber", ""));
            String result = checkCode(phone, Js.str(body, "SmsCode", ""));
            if (result != null) return Http.Resp.json(Render.session(s, null, result, false));
            User u = s.userByPhone(phone);
            if (u == null) {
                // A new customer: the session lets the sign-up chat register this phone.
                User fresh = new User();
                fresh.id = s.newId("u");
                fresh.phone = phone;
                s.newCustomers.put(fresh.id, fresh);
                return Http.Resp.json(Render.session(s, null, "UserNotFound", s.importable.containsKey(phone)))
                        .cookie("sessid", s.newSession(fresh.id).id);
            }
            if (u.blocked) return Http.Resp.json(Render.session(s, null, "UserBlocked", false));
            s.smsCodes.remove(phone);
            return loggedIn(u);
        }
        String email = Js.str(body, "email", "");
        String password = Js.str(body, "password", "");
        // The login field holds an e-mail or, in the app's phone mode, a phone number.
        User u = email.contains("@") ? s.userByEmail(email) : s.userByPhone(email);
        if (u == null || u.password.isEmpty() || !u.password.equals(password)) {
            return Http.Resp.json(Render.session(s, null, "Rejected", false));
        }
        if (u.blocked) return Http.Resp.json(Render.session(s, null, "UserBlocked", false));
        return loggedIn(u);
    }

    private Http.Resp loggedIn(User u) {
        Session session = s.newSession(u.id);
        s.console("Signed in " + u.id + " (session " + session.id + ")");
        return Http.Resp.json(Render.session(s, u, "LoggedIn", false)).cookie("sessid", session.id);
    }

    /** Moves an account of the import list (a customer of an earlier system) into the user base. */
    private Http.Resp importUser(Http.Req req) {
        JsonObject body = req.json();
        String phone = Store.digits(Js.str(body, "PhoneNumber", ""));
        String result = checkCode(phone, Js.str(body, "SmsCode", ""));
        if (result != null) return Http.Resp.json(Render.session(s, null, result, false));
        User u = s.userByPhone(phone);
        if (u == null) {
            ImportableUser imp = s.importable.remove(phone);
            if (imp == null) return Http.Resp.json(Render.session(s, null, "UserNotFound", false));
            u = new User();
            u.id = s.newId("u");
            u.phone = imp.phone;
            u.email = imp.email;
            u.firstName = imp.firstName;
            u.surname = imp.surname;
            u.balanceKops = imp.balanceKops;
            u.validated = true;
            u.promoCode = s.token().substring(0, 6).toUpperCase();
            s.users.put(u.id, u);
            s.console("Imported customer +" + phone + " as " + u.id);
        }
        if (u.blocked) return Http.Resp.json(Render.session(s, null, "UserBlocked", false));
        s.smsCodes.remove(phone);
        return loggedIn(u);
    }

    private Http.Resp signOut(Http.Req req) {
        Session session = s.session(req);
        if (session != null) s.sessions.remove(session.id);
        return Http.Resp.json(Js.obj("result", "ok"));
    }

    private Http.Resp userInfo(Http.Req req) {
        User u = s.user(req);
        if (u == null) return Http.Resp.json(Js.obj("isLoggedIn", false));
        Radars.scan(s, u);
        return Http.Resp.json(Render.session(s, u, null, false));
    }

    // ---- sign-up ----

    private Http.Resp signUp(Http.Req req) {
        Http.Multipart mp = req.multipart();
        String modelText = mp.fields.get("model");
        if (modelText == null) throw new Http.ApiError(400, "The form is empty");
        JsonObject model = Http.lenientJson(modelText);
        if (Js.bool(s.settings(), "isUseCaptchaOnSignUp", false)) checkCaptcha(req.cookie("captcha_key"), Js.str(model, "captcha", ""));
        String name = Js.str(model, "name", "").trim();
        String surname = Js.str(model, "surname", "").trim();
        String email = Js.str(model, "email", "").trim();
        String phone = Store.digits(Js.str(model, "mobilePhoneNumber", ""));
        String password = Js.str(model, "password", "");
        String promo = Js.str(model, "promoCode", "").trim();
        if (name.isEmpty() || surname.isEmpty()) throw new Http.ApiError(400, "Enter your first name and surname");
        if (!EMAIL.matcher(email).matches()) throw new Http.ApiError(400, "Enter a valid e-mail address");
        if (phone.length() < 10) throw new Http.ApiError(400, "Enter a full phone number");
        int minLength = Js.integer(s.server, "passwordMinLength", 6);
        if (password.length() < minLength) throw new Http.ApiError(400, "The password must have at least " + minLength + " characters");
        if (!password.equals(Js.str(model, "passwordConfirmation", ""))) throw new Http.ApiError(400, "The passwords do not match");
        if (s.userByPhone(phone) != null) throw new Http.ApiError(400, "A customer with this phone number is already registered");
        if (s.userByEmail(email) != null) throw new Http.ApiError(400, "A customer with this e-mail is already registered");
        User inviter = null;
        if (!promo.isEmpty()) {
            for (User other : s.users.values()) if (promo.equalsIgnoreCase(other.promoCode)) inviter = other;
            if (inviter == null) throw new Http.ApiError(400, "Unknown promo code");
        }
        for (String part : SIGN_UP_PHOTOS) {
            byte[] photo = mp.files.get(part);
            if (!isImage(photo)) throw new Http.ApiError(400, "Attach a photo for " + part);
        }
        User u = new User();
        u.id = s.newId("u");
        u.phone = phone;
        u.email = email;
        u.firstName = name;
        u.surname = surname;
        u.patronymic = Js.str(model, "patronymic", "");
        u.password = password;
        u.validated = true;
        u.promoCode = s.token().substring(0, 6).toUpperCase();
        JsonObject bonuses = Js.child(s.branding, "bonuses");
        u.balanceKops = Js.integer(bonuses, "signupBonus", 0) * 100L;
        if (inviter != null) inviter.balanceKops += Js.integer(bonuses, "friendsBonus", 0) * 100L;
        for (String part : SIGN_UP_PHOTOS) u.documents.put(part, mp.files.get(part));
        s.users.put(u.id, u);
        Session session = s.newSession(u.id);
        s.console("Signed up " + u.id + " (+" + phone + ", " + email + ")");
        return Http.Resp.json(Js.obj("result", "ok")).cookie("sessid", session.id);
    }

    static boolean isImage(byte[] b) {
        if (b == null || b.length < 4) return false;
        boolean jpeg = (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8;
        boolean png = (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        return jpeg || png;
    }

    private Http.Resp potentialClient(Http.Req req) {
        JsonObject body = req.json();
        s.potentialClients.add(body);
        s.console("Potential customer: " + Js.str(body, "FirstName", "") + " " + Js.str(body, "LastName", "")
                + " +" + Store.digits(Js.str(body, "PhoneNumber", "")));
        Http.Resp resp = Http.Resp.json(Js.obj("result", "ok"));
        if (req.cookie("registrationSession") == null) resp.cookie("registrationSession", s.token());
        return resp;
    }

    // ---- push tokens ----

    private Http.Resp pushToken(Http.Req req) {
        User u = s.requireUser(req);
        String token = Js.str(req.json(), "InstanceId", "");
        if (token.isEmpty()) throw new Http.ApiError(400, "The push token is empty");
        u.pushTokens.add(token);
        u.fcmId = token;
        return Http.Resp.json(Js.obj("result", "ok"));
    }

    /** The token identifies the device, so it is dropped whoever holds it (sign-out may have ended the session). */
    private Http.Resp removePushToken(Http.Req req) {
        String token = Js.str(req.json(), "InstanceId", "");
        for (User u : s.users.values()) {
            u.pushTokens.remove(token);
            if (token.equals(u.fcmId)) u.fcmId = null;
        }
        return Http.Resp.json(Js.obj("result", "ok"));
    }
}
