// Stand-in for the CloudPayments Android SDK (ru.cloudpayments.sdk), which Maven Central does not serve: card checks (Luhn, expiry) and the card cryptogram sent in place of the card data.
package ru.cloudpayments.sdk.cp_card;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Calendar;

public class CPCard {
    private static final String CRYPTOGRAM_VERSION = "01";
    private static final String KEY_VERSION = "04";

    private final String number;
    private final String expDate;
    private final String cvv;

    /**
     * @param expDate expiry as MMYY
     */
    public CPCard(String number, String expDate, String cvv) {
        this.number = number;
        this.expDate = expDate;
        this.cvv = cvv;
    }

    /** 13 to 19 digits (spaces ignored) that pass the Luhn check. */
    public static boolean isValidNumber(String cardNumber) {
        String number = prepareCardNumber(cardNumber);
        if (number.length() < 13 || number.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean doubleDigit = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            char c = number.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            int digit = c - '0';
            if (doubleDigit) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleDigit = !doubleDigit;
        }
        return sum % 10 == 0;
    }

    /** MMYY with a real month, and the card still valid (until the end of that month). */
    public static boolean isValidExpDate(String expDate) {
        if (expDate == null || expDate.length() != 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (!Character.isDigit(expDate.charAt(i))) {
                return false;
            }
        }
        int month = Integer.parseInt(expDate.substring(0, 2));
        int year = 2000 + Integer.parseInt(expDate.substring(2, 4));
        if (month < 1 || month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return year > currentYear || (year == currentYear && month >= currentMonth);
    }

    /**
     * The card cryptogram: "01", the first 6 and last 4 digits, the expiry as YYMM, the key
     * version "04", then Base64 (no wrap) of "number@YYMM@cvv@publicId" in UTF-8. It is an
     * encoding, not encryption: no key service is reachable here.
     *
     * @throws IllegalArgumentException when the number or expiry is malformed
     */
    public String cardCryptogram(String publicId) {
        String cardNumber = prepareCardNumber(number);
        if (!isValidNumber(cardNumber)) {
            throw new IllegalArgumentException("invalid card number");
        }
        if (expDate == null || !expDate.matches("\\d{4}")) {
            throw new IllegalArgumentException("invalid expiry date");
        }
        String shortNumber = cardNumber.substring(0, 6) + cardNumber.substring(cardNumber.length() - 4);
        String exp = expDate.substring(2, 4) + expDate.substring(0, 2);
        String payload = cardNumber + "@" + exp + "@" + cvv + "@" + publicId;
        String encoded = Base64.encodeToString(payload.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
        return CRYPTOGRAM_VERSION + shortNumber + exp + KEY_VERSION + encoded;
    }

    private static String prepareCardNumber(String cardNumber) {
        return cardNumber == null ? "" : cardNumber.replace(" ", "");
    }
}
