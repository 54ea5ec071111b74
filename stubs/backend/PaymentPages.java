// Stand-in for the payment provider's web pages, which can't be had here: the card form and the bank's 3-D Secure page.
package backend;

import java.time.YearMonth;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Model.Card;
import backend.Model.PaymentForm;
import backend.Model.PendingCard;

/**
 * The card form behind /payments/paymentUrl (for the app's web view) and the bank page at the 3-D Secure acsUrl,
 * which answers the app's term URL with the MD and a PaRes that /profile/card3ds/ then checks.
 */
final class PaymentPages {

    private final Store s;

    private PaymentPages(Store s) {
        this.s = s;
    }

    static void register(Router r, Store s) {
        PaymentPages a = new PaymentPages(s);
        r.add("GET", "/payments/cloudpayments/form", (req, p) -> a.form(req, req.q("token"), ""));
        r.add("POST", "/payments/cloudpayments/form", (req, p) -> a.submit(req));
        r.add("GET", "/payments/3ds/acs", (req, p) -> a.acs(req.query));
        r.add("POST", "/payments/3ds/acs", (req, p) -> a.acs(params(req)));
        r.add("GET", "/WebFormPost/GetWebViewData", (req, p) -> a.term(req.query));
        r.add("POST", "/WebFormPost/GetWebViewData", (req, p) -> a.term(params(req)));
    }

    private static Map<String, String> params(Http.Req req) {
        Map<String, String> all = new LinkedHashMap<>(req.query);
        all.putAll(req.form());
        return all;
    }

    private PaymentForm openForm(String token) {
        PaymentForm f = token == null ? null : s.paymentForms.get(token);
        return f == null || f.used ? null : f;
    }

    private Http.Resp form(Http.Req req, String token, String error) {
        if (openForm(token) == null) return Html.page("Card form", Html.p("This form has expired. Go back to the app and try again."));
        String body = (error.isEmpty() ? "" : "<p class=\"error\">" + Http.esc(error) + "</p>")
                + "<form method=\"post\" action=\"/payments/cloudpayments/form\">"
                + Html.hidden("token", token)
                + Html.field("Card number", "number", "")
                + Html.field("Valid thru (MM/YY)", "expiry", "")
                + Html.field("CVV", "cvv", "")
                + Html.field("Card holder", "holder", "")
                + "<button type=\"submit\">Add card</button></form>";
        return Html.page("Add a bank card", body);
    }

    private Http.Resp submit(Http.Req req) {
        Map<String, String> f = req.form();
        String token = f.get("token");
        PaymentForm form = openForm(token);
        if (form == null) return form(req, token, "");
        String number = Store.digits(f.get("number"));
        if (number.length() < 13 || number.length() > 19 || !PayApi.luhn(number)) return form(req, token, "The card number is not valid");
        String expiry = f.get("expiry") == null ? "" : f.get("expiry").trim();
        if (!expiry.matches("\\d{2}/\\d{2}")) return form(req, token, "Enter the expiry date as MM/YY");
        int month = Integer.parseInt(expiry.substring(0, 2));
        if (month < 1 || month > 12) return form(req, token, "Enter the expiry date as MM/YY");
        YearMonth until = YearMonth.of(2000 + Integer.parseInt(expiry.substring(3)), month);
        if (until.isBefore(YearMonth.from(s.local(s.now())))) return form(req, token, "The card has expired");
        if (!Store.digits(f.get("cvv")).matches("\\d{3,4}")) return form(req, token, "Enter the 3 or 4 digit CVV");
        Card card = PayApi.of(s).addFromForm(form, number);
        return Html.page("Card added", Html.p("The card *" + card.last4 + " is added.")
                + "<p><a href=\"" + Http.esc(s.baseUrl(req)) + "/\">Return to the app</a></p>");
    }

    /** The bank's confirmation page for a card waiting for 3-D Secure. */
    private Http.Resp acs(Map<String, String> f) {
        PendingCard pc = s.pendingCards.get(f.get("MD"));
        if (pc == null || f.get("PaReq") == null || !f.get("PaReq").equals(pc.paReq)) {
            return Html.page("3-D Secure", Html.p("Unknown transaction."));
        }
        // In 3-D Secure the bank's access control server authenticates the cardholder before it
        // issues a PaRes, but this stub issues one as soon as the MD and PaReq match a pending
        // card, with no authentication step, and keeps that same value on later visits.
        if (pc.paRes == null) pc.paRes = s.token();
        String term = f.get("TermUrl");
        String body = Html.p("Confirm adding the card" + (pc.last4.isEmpty() ? "" : " *" + pc.last4) + ".")
                + "<form method=\"post\" action=\"" + Http.esc(term == null ? "/WebFormPost/GetWebViewData" : term) + "\">"
                + Html.hidden("MD", pc.md) + Html.hidden("PaRes", pc.paRes)
                + "<button type=\"submit\">Confirm</button></form>";
        return Html.page("3-D Secure", body);
    }

    private Http.Resp term(Map<String, String> f) {
        return Http.Resp.json(Js.obj("MD", f.get("MD"), "PaRes", f.get("PaRes")));
    }
}
