/*
 * Formats phone numbers with digit masks from the input-mask library. Masks mark each digit with
 * "9". convertPhoneNumberMask turns each "9" into the library's "[0]" notation, and
 * getPhoneLengthFromMask counts the digits.
 */
package online.lanvavex.app.utils;

import com.redmadrobot.inputmask.helper.Mask;
import com.redmadrobot.inputmask.model.CaretString;

public class PhoneUtils {
    public static String getMaskedPhoneNumber(String phone, String phoneNumberMask) {
        // An empty mask returns the phone unchanged.
        if (phoneNumberMask.isEmpty()) {
            return phone;
        }

        phoneNumberMask = convertPhoneNumberMask(phoneNumberMask);
        // A leading 8 is dropped before masking, so "89001234567" is applied as "9001234567".
        if (phone.startsWith("8")) {
            phone = phone.substring(1);
        }

        final Mask mask = new Mask(phoneNumberMask);
        final CaretString caretString = new CaretString(phone, phone.length());

        return mask.apply(caretString, false)
                .getFormattedText()
                .getString();
    }

    static String convertPhoneNumberMask(String mask) {
        return mask.replace("9", "[0]");
    }

    static int getPhoneLengthFromMask(String phoneNumberMask) {
        int count = 0;

        // Removes one "9" per pass and counts them, so "+7 (999) 999" gives 6.
        while (phoneNumberMask.contains("9")) {
            phoneNumberMask = phoneNumberMask.replaceFirst("9", "");
            count++;
        }

        return count;
    }
}
