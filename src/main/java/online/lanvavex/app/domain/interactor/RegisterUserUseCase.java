/*
 * Registers a new user and loads a captcha for the registration form. execute() calls
 * SessionRepository.signUp; on success it refreshes user data, stores access level, login,
 * password and registration time in user settings, and only then reports success. Sign-up failures
 * are logged to Analytics and mapped to SignUpCallback error codes; a refresh failure after
 * sign-up is reported as CAN_NOT_LOGIN. getCaptcha() is a separate backend call whose errors all
 * collapse to onDataNotAvailable.
 */
package online.lanvavex.app.domain.interactor;

import online.lanvavex.app.Analytics;
import online.lanvavex.app.DataModels.CaptchaModel;
import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.presentation.view.RegistrationView;

public class RegisterUserUseCase {
    private RestApi mBackendService;
    private SessionRepository mSessionRepository;
    private UserSettingsRepository mUserSettingsRepository;

    RegisterUserUseCase(SessionRepository sessionRepository, RestApi backendService, UserSettingsRepository userSettingsRepository) {
        mBackendService = backendService;
        mSessionRepository = sessionRepository;
        mUserSettingsRepository = userSettingsRepository;
    }

    public void execute(final RegistrationView.RegistrationModel registrationModel, final SignUpCallback signUpCallback) {
        mSessionRepository.signUp(registrationModel, new SessionRepository.SignUpCallback() {
            @Override
            public void onSignUpSuccess() {
                // User data is fetched right after sign-up, so the stored settings come from the
                // server's view of the new account.
                mSessionRepository.refreshUserData(new SessionRepository.RefreshCallback() {
                    @Override
                    public void onSuccess(SessionData sessionData) {
                        // Access level is stored as a flag that is true when the accessLevel text
                        // contains "Operator" anywhere, for example "Operator" or
                        // "SeniorOperator".
                        mUserSettingsRepository.setAccessLevel(sessionData.user.accessLevel.contains("Operator"));
                        mUserSettingsRepository.setLogin(sessionData.user.email);
                        // Login is taken from the server's email, while the password comes from
                        // the submitted form.
                        mUserSettingsRepository.setPassword(registrationModel.password);
                        mUserSettingsRepository.setRegistrationTime(System.currentTimeMillis());
                        signUpCallback.onSignUpSuccess(sessionData);
                    }

                    @Override
                    public void onDataNotAvailable(boolean error) {
                        // The account was created but its data could not be loaded, so the error
                        // uses CAN_NOT_LOGIN with a null message.
                        signUpCallback.onError(SignUpCallback.CAN_NOT_LOGIN, null);
                    }

                    @Override
                    public void onLoggedOut() {
                        // A logout during the first refresh after sign-up is not handled and
                        // throws.
                        throw new IllegalStateException();
                    }
                });
            }

            @Override
            public void onFail(int code, String message) {
                // Every sign-up failure is logged to analytics before it is mapped, including
                // codes that then throw.
                Analytics.INSTANCE.event(Analytics.AnalyticsEvent.signup_submit_error, message, 0);
                switch (code) {
                    case SignUpCallback.RESPONSE_MESSAGE_ERROR_CODE:
                        signUpCallback.onError(SignUpCallback.RESPONSE_MESSAGE_ERROR_CODE, message);
                        break;
                    case SignUpCallback.BAD_RESPONSE_ERROR_CODE:
                        signUpCallback.onError(SignUpCallback.BAD_RESPONSE_ERROR_CODE, message);
                        break;
                    case SignUpCallback.EXCEPTION_ERROR_CODE:
                        signUpCallback.onError(SignUpCallback.EXCEPTION_ERROR_CODE, message);
                        break;
                    // Only codes 0, 1 and 2 pass through with the same value; any other code,
                    // including 3, throws IllegalStateException.
                    default:
                        throw new IllegalStateException();
                }
            }
        });
    }

    public void getCaptcha(final LoadCaptchaCallback loadCaptchaCallback) {
        mBackendService.getCaptcha(new RestApi.ResponseCallback<CaptchaModel>() {
            @Override
            public void onSuccess(CaptchaModel data) {
                loadCaptchaCallback.onResult(data);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                // The failure code and message are dropped; the caller only learns that the
                // captcha is unavailable.
                loadCaptchaCallback.onDataNotAvailable();
            }
        });
    }

    public interface SignUpCallback {

        /**
         * Codes 0 to 2 are passed through unchanged from the repository's sign-up failure; 3 is
         * produced only when the refresh after a successful sign-up fails.
         */
        int RESPONSE_MESSAGE_ERROR_CODE = 0;
        int BAD_RESPONSE_ERROR_CODE = 1;
        int EXCEPTION_ERROR_CODE = 2;
        int CAN_NOT_LOGIN = 3;

        void onSignUpSuccess(SessionData data);

        void onError(int errorCode, String message);
    }

    public interface LoadCaptchaCallback {
        void onResult(CaptchaModel captchaModel);

        void onDataNotAvailable();
    }
}
