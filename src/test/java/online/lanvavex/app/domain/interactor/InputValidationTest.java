/*
 * Runs the validation use cases directly, with no screen, and pins what they return. Login
 * validation returns a list of errors in field order. The phone and e-mail checks return booleans.
 * New-password validation reports exactly one outcome through a callback, checking length, then
 * variety, then match. Registration validation returns every missing or wrong part of a form in a
 * fixed order.
 */
package online.lanvavex.app.domain.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import online.lanvavex.app.presentation.view.LoginView.LoginInputError;
import online.lanvavex.app.presentation.view.RegistrationView.RegistrationInputError;
import online.lanvavex.app.presentation.view.RegistrationView.RegistrationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input checks the sign-in, registration and password screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class InputValidationTest {

    @Test
    public void loginInputReportsEachEmptyField() {
        ValidateLoginInputUseCase useCase = new ValidateLoginInputUseCase();
        // assertEquals compares lists, so the order is pinned: login first, then password.
        assertEquals(Arrays.asList(LoginInputError.EmptyLogin, LoginInputError.EmptyPassword), useCase.execute("", ""));
        assertEquals(Arrays.asList(LoginInputError.EmptyPassword), useCase.execute("olga@example.com", ""));
        // Valid input gives an empty list, not null.
        assertTrue(useCase.execute("olga@example.com", "drive2024").isEmpty());
    }

    @Test
    public void phoneAndEmailFormats() {
        ValidatePhoneFormatUseCase phone = new ValidatePhoneFormatUseCase();
        // A leading plus is required, since the same digits without it fail; +7916 fails as too
        // short.
        assertTrue(phone.validate("+79161234567"));
        assertFalse(phone.validate("79161234567"));
        assertFalse(phone.validate("+7916"));
        ValidateEmailFormatUseCase email = new ValidateEmailFormatUseCase();
        // a@b passes, so no dot is required after the @; a string with no @ fails.
        assertTrue(email.verify("a@b"));
        assertFalse(email.verify("olga.example.com"));
    }

    @Test
    public void newPasswordIsCheckedForLengthThenVarietyThenMatch() {
        ValidateNewPasswordUseCase useCase = new ValidateNewPasswordUseCase();
        // ab1 fails length before anything else is checked; aaaaab is long enough but fails
        // variety; abcdef and abcdeg pass both checks and fail only on match.
        assertEquals(Integer.valueOf(ValidateNewPasswordUseCase.ValidateErrorCode.PASSWORD_TOO_SHORT), outcome(useCase, "ab1", "ab1"));
        assertEquals(Integer.valueOf(ValidateNewPasswordUseCase.ValidateErrorCode.PASSWORD_TOO_SIMPLE), outcome(useCase, "aaaaab", "aaaaab"));
        assertEquals(Integer.valueOf(ValidateNewPasswordUseCase.ValidateErrorCode.PASSWORDS_DO_NOT_MATCH), outcome(useCase, "abcdef", "abcdeg"));
        // null stands for onSuccess; aabbcc passes even though every letter repeats.
        assertEquals(null, outcome(useCase, "aabbcc", "aabbcc"));
    }

    /**
     * Turns the callback into a return value: null for success, otherwise the error code.
     */
    private static Integer outcome(ValidateNewPasswordUseCase useCase, String first, String second) {
        final List<Integer> result = new ArrayList<>();
        useCase.execute(first, second, new ValidateNewPasswordUseCase.Callback() {
            @Override public void onSuccess() { result.add(null); }
            @Override public void onError(int errorCode) { result.add(errorCode); }
        });
        // Fails if the use case calls back zero or several times, or calls back only after execute
        // returns, because the list is read right after.
        assertEquals(1, result.size());
        return result.get(0);
    }

    @Test
    public void registrationFormReportsEveryMissingPart() {
        ValidateRegistrationInputUseCase useCase = new ValidateRegistrationInputUseCase();
        RegistrationModel model = new RegistrationModel();
        model.email = "dana";
        model.phoneNumber = "+7905";
        model.termOfUse = false;
        List<RegistrationInputError> errors = useCase.execute(model, null);
        // dana fails the e-mail check and +7905 fails the phone check; the empty names, the five
        // photos that were never set, and termOfUse false supply the rest, in this order.
        assertEquals(Arrays.asList(RegistrationInputError.EmptySurname, RegistrationInputError.EmptyName,
                RegistrationInputError.IncorrectEmail, RegistrationInputError.IncorrectPhoneNumber,
                RegistrationInputError.EmptyPassportFirstPage, RegistrationInputError.EmptyPassportRegistrationPage,
                RegistrationInputError.EmptyDriveLicenseFront, RegistrationInputError.EmptyDriveLicenseBack,
                RegistrationInputError.EmptySelfieDriveLicense, RegistrationInputError.DisagreeTermOfUse), errors);
    }
}
