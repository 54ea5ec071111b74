/*
 * Checks login-form input: email and phone format are delegated to the injected validators, and
 * the password check is a local length rule.
 */
package online.lanvavex.app.domain.interactor;

public class LoginInteractor {
    private ValidateEmailFormatUseCase mValidateEmailUseCase;
    private ValidatePhoneFormatUseCase mValidatePhoneUseCase;

    LoginInteractor(ValidateEmailFormatUseCase validateEmailFormatUseCase, ValidatePhoneFormatUseCase validatePhoneFormatUseCase) {
        mValidateEmailUseCase = validateEmailFormatUseCase;
        mValidatePhoneUseCase = validatePhoneFormatUseCase;
    }

    public boolean isValidEmail(String login) {
        return mValidateEmailUseCase.verify(login);
    }

    public boolean isValidPhoneNumber(String phoneNumber) {
        return mValidatePhoneUseCase.validate(phoneNumber);
    }

    public boolean isValidPassword(String password) {
        // Four or more characters pass, so "abcd" is valid and "abc" is not; a null password
        // throws NullPointerException.
        return password.length() >= 4;
    }

}
