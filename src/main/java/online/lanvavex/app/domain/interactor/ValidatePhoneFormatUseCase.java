/*
 * Tests a phone string with libphonenumber and returns false whenever parsing fails.
 */
package online.lanvavex.app.domain.interactor;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class ValidatePhoneFormatUseCase {
	ValidatePhoneFormatUseCase() {

	}

	boolean validate(String phoneNumber) {
		boolean correct_format;
		PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
		try {
			// With a null default region, the string must carry its country code after a leading
			// '+'. Otherwise parse throws and the method returns false.
			Phonenumber.PhoneNumber test_phone_number = phoneNumberUtil.parse(phoneNumber, null);
			boolean isValid = true;
			if (test_phone_number != null) {
				isValid = phoneNumberUtil.isValidNumber(test_phone_number);
			}
			correct_format = isValid;
		} catch (NumberParseException e) {
			correct_format =  false;
		}
		return correct_format;
	}
}
