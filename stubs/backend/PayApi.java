// Stand-in for the payment endpoints of the app's backend, which can't be had here: cards, 3-D Secure, debt and vouchers.
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Model.Card;
import backend.Model.PaymentForm;
import backend.Model.PendingCard;
import backend.Model.User;
import backend.Model.Voucher;

/**
 * Bank cards (list, delete, make default, payment page URL, add with 3-D Secure, 3-D Secure answer), paying a debt
 * and vouchers. A card added through the native form always goes through 3-D Secure; a Google Pay token does not.
 */
final class PayApi {

    private static final Pattern CARD_DIGITS = Pattern.compile("(?<![0-9])[0-9]{13,19}(?![0-9])");

    /** The native form's card cryptogram: "01", first 6 + last 4 digits, YYMM, "04", Base64 of "number@YYMM@cvv@publicId". */
    private static final Pattern CRYPTOGRAM = Pattern.compile("01[0-9]{14}04([A-Za-z0-9+/]+=*)");

    private final Store s;

    private PayApi(Store s) {
        this.s = s;
    }

    static void register(Router r, Store s) {
        PayApi a = new PayApi(s);
        r.add("GET", "/profile/bankcards", (req, p) -> Http.Resp.json(Js.obj("rows", Render.cards(s.requireUser(req)))));
        r.add("DELETE", "/profile/card/{id}", (req, p) -> a.deleteCard(req, p.get("id")));
        r.add("POST", "/profile/card/makedefault/{id}", (req, p) -> a.makeDefault(req, p.get("id")));
        r.add("GET", "/payments/paymentUrl", (req, p) -> Http.Resp.text(paymentUrl(s, req, s.requireUser(req))));
        r.add("PUT", "/profile/card", (req, p) -> a.addCard(req));
        r.add("POST", "/profile/card3ds", (req, p) -> a.post3ds(req));
        r.add("POST", "/profile/makezerobalance", (req, p) -> a.payDebt(req));
        r.add("POST", "/voucher", (req, p) -> a.voucher(req));
    }

    /** A one-time card form for this user; the URL carries "cloudpayments" and "publicId=...&" as the app's native form needs. */
    static String paymentUrl(Store s, Http.Req req, User u) {
        PaymentForm f = new PaymentForm();
        f.token = s.token();
        f.userId = u.id;
        f.created = s.now();
        s.paymentForms.put(f.token, f);
        return s.baseUrl(req) + "/payments/cloudpayments/form?publicId=" + Js.str(s.server, "paymentPublicId", "")
                + "&token=" + f.token;
    }

    private Http.Resp deleteCard(Http.Req req, String id) {
        User u = s.requireUser(req);
        Card card = find(u, id);
        if (card == null) throw new Http.ApiError(404, "The card is not found");
        Model.Order order = s.orderOf(u);
        if (u.cards.size() == 1 && order != null && order.rentStarted) throw new Http.ApiError(400, "The only card can't be removed during a ride");
        u.cards.remove(card);
        if (card.isDefault && !u.cards.isEmpty()) u.cards.get(0).isDefault = true;
        return Http.Resp.json(Js.obj("result", "ok"));
    }

    private Http.Resp makeDefault(Http.Req req, String id) {
        User u = s.requireUser(req);
        Card card = find(u, id);
        if (card == null) throw new Http.ApiError(404, "The card is not found");
        for (Card c : u.cards) c.isDefault = c == card;
        return Http.Resp.json(Js.obj("result", "ok"));
    }

    private static Card find(User u, String id) {
        for (Card c : u.cards) if (c.id.equals(id)) return c;
        return null;
    }

    /** PUT /profile/card/: Google Pay is added at once; a card cryptogram gets a 3-D Secure redirect. */
    private Http.Resp addCard(Http.Req req) {
        User u = s.requireUser(req);
        JsonObject body = req.json();
        String holder = Js.str(body, "HolderName", "").trim();
        String data = Js.str(body, "Data", "");
        if (data.isEmpty()) throw new Http.ApiError(400, "The card data is empty");
        String number = cardNumber(data);
        if (number != null && !luhn(number)) throw new Http.ApiError(400, "The card number is not valid");
        if ("Google Pay".equals(holder)) {
            addCard(u, "Google Pay", number == null ? "" : number.substring(number.length() - 4), 11);
            return Http.Resp.json(Js.obj("result", "ok"));
        }
        PendingCard pc = new PendingCard();
        pc.md = s.newId("tx");
        pc.userId = u.id;
        pc.holder = holder;
        pc.last4 = number == null ? "" : number.substring(number.length() - 4);
        pc.type = number == null ? 0 : cardType(number);
        pc.created = s.now();
        pc.paReq = Base64.getEncoder().encodeToString(("{\"md\":\"" + pc.md + "\",\"amount\":0}").getBytes(StandardCharsets.UTF_8));
        s.pendingCards.put(pc.md, pc);
        String base = s.baseUrl(req);
        return Http.Resp.json(Js.obj("result", "3ds", "redirect3DS", Js.obj(
                "acsUrl", base + "/payments/3ds/acs",
                "paReq", pc.paReq,
                "termUrl", base + "/WebFormPost/GetWebViewData",
                "mD", pc.md)));
    }

    /** POST /profile/card3ds/: the answer the bank page gave must match the transaction. */
    private Http.Resp post3ds(Http.Req req) {
        User u = s.requireUser(req);
        JsonObject body = req.json();
        PendingCard pc = s.pendingCards.get(Js.str(body, "TransactionId", ""));
        if (pc == null || !pc.userId.equals(u.id)) throw new Http.ApiError(400, "Unknown 3-D Secure transaction");
        String paRes = Js.str(body, "PaRes", "");
        if (pc.paRes == null || !pc.paRes.equals(paRes)) throw new Http.ApiError(400, "The bank did not confirm the card");
        s.pendingCards.remove(pc.md);
        addCard(u, "Bank card", pc.last4, pc.type);
        return Http.Resp.json(Js.obj("result", "ok"));
    }

    Card addCard(User u, String bank, String last4, int type) {
        Card c = new Card();
        c.id = s.newId("card");
        c.bankName = bank;
        c.last4 = last4;
        c.type = type;
        c.isDefault = u.cards.isEmpty();
        u.cards.add(c);
        s.console("Card *" + last4 + " added for " + u.id);
        return c;
    }

    private Http.Resp payDebt(Http.Req req) {
        User u = s.requireUser(req);
        if (u.balanceKops >= 0) return Http.Resp.json(Js.obj("result", "ok"));
        Card card = u.defaultCard();
        if (card == null) return Http.Resp.json(Js.obj("result", "Attach a bank card to pay the debt"));
        s.console("Debt of " + Js.moneyText(-u.balanceKops, s.currency()) + " paid by " + u.id + " from card *" + card.last4);
        u.balanceKops = 0;
        return Http.Resp.json(Js.obj("result", "ok"));
    }

    private Http.Resp voucher(Http.Req req) {
        User u = s.requireUser(req);
        String code = Js.str(req.json(), "code", "").trim().toUpperCase();
        Voucher v = s.vouchers.get(code);
        if (v == null) throw new Http.ApiError(400, "Unknown promo code");
        if (!v.validUntil.isEmpty() && LocalDate.parse(v.validUntil).isBefore(s.local(s.now()).toLocalDate())) {
            throw new Http.ApiError(400, "The promo code expired on " + v.validUntil);
        }
        if (u.vouchersUsed.contains(v.code)) throw new Http.ApiError(400, "You have already used this promo code");
        u.vouchersUsed.add(v.code);
        u.balanceKops += v.bonusKops;
        return Http.Resp.json(Js.obj("balance", Js.money(u.balanceKops), "enrollBonuses", Js.money(v.bonusKops)));
    }

    // ---- card numbers ----

    /** The card number when the data carries it in clear (plain or base64 text), else null. */
    static String cardNumber(String data) {
        Matcher c = CRYPTOGRAM.matcher(data.trim());
        if (c.matches()) {
            try {
                String number = new String(Base64.getDecoder().decode(c.group(1)), StandardCharsets.UTF_8).split("@")[0];
                if (number.matches("[0-9]{13,19}")) return number;
            } catch (IllegalArgumentException ignored) {
                // not a cryptogram after all
            }
        }
        String text = data;
        try {
            text = data + " " + new String(Base64.getDecoder().decode(data.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            // not base64
        }
        Matcher m = CARD_DIGITS.matcher(text.replaceAll("(?<=[0-9]) (?=[0-9])", ""));
        return m.find() ? m.group() : null;
    }

    static boolean luhn(String number) {
        int sum = 0;
        boolean dbl = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (dbl) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    /** The app's card type codes: 1 VISA, 3 MasterCard, 4 Maestro, 5 AMEX, 6 UnionPay, 7 JCB, 9 MIR, 0 unknown. */
    static int cardType(String n) {
        int two = Integer.parseInt(n.substring(0, 2));
        int four = Integer.parseInt(n.substring(0, 4));
        if (four >= 2200 && four <= 2204) return 9;
        if (n.startsWith("4")) return 1;
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return 3;
        if (two == 34 || two == 37) return 5;
        if (two == 62) return 6;
        if (two == 35) return 7;
        if (two == 50 || (two >= 56 && two <= 69)) return 4;
        return 0;
    }

    /** Completes a card from the web form (no 3-D Secure there: the form is the bank's own page). */
    Card addFromForm(PaymentForm f, String number) {
        User u = s.users.get(f.userId);
        f.used = true;
        return addCard(u, "Bank card", number.substring(number.length() - 4), cardType(number));
    }

    static PayApi of(Store s) {
        return new PayApi(s);
    }
}
