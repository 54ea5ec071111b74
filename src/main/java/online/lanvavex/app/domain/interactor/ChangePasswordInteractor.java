/*
 * Validates a new password and its confirmation with ValidateNewPasswordUseCase. Only if
 * validation passes does it send the password to the backend, and on success it stores the
 * password in UserSettingsRepository. Validation codes and backend failures are mapped onto this
 * class's ErrorCode values for the callback.
 */
package online.lanvavex.app.domain.interactor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.Unit;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public class ChangePasswordInteractor {

    /**
     * Codes 0 to 2 match validation failures, and 3 is any backend failure. They have source
     * retention and only mark the int parameter.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
        int PASSWORD_TOO_SHORT = 0;
        int PASSWORD_TOO_SIMPLE = 1;
        int PASSWORDS_DO_NOT_MATCH = 2;
        int RESULT_FAIL = 3;
    }

    private ValidateNewPasswordUseCase mValidateNewPasswordUseCase;
    private RestApi mBackendService;
    private UserSettingsRepository mUserSettingsRepository;
    private AnalyticAggregator mAnalyticAggregator;

    /**
     * Package-private, so it is built through its factory or from code in this package.
     */
    ChangePasswordInteractor(ValidateNewPasswordUseCase validateNewPasswordUseCase,
                                    RestApi backendService,
                                    UserSettingsRepository userSettingsRepository,
                                    AnalyticAggregator analyticAggregator) {
        this.mValidateNewPasswordUseCase = validateNewPasswordUseCase;
        this.mBackendService = backendService;
        this.mUserSettingsRepository = userSettingsRepository;
        this.mAnalyticAggregator = analyticAggregator;
    }

    public void execute(String newPassword, String confirmPassword, Callback callback) {

        mValidateNewPasswordUseCase.execute(newPassword, confirmPassword, new ValidateNewPasswordUseCase.Callback() {
            @Override
            public void onSuccess() {
                mBackendService.changePassword(newPassword, new RestApi.ResponseCallback<Unit>() {
                    @Override
                    public void onSuccess(Unit response) {
                        // The caller is told of success before the new password is written to
                        // local settings. A failed backend call leaves the stored password
                        // unchanged.
                        callback.onSuccess();
                        mUserSettingsRepository.setPassword(newPassword);
                    }

                    @Override
                    public void onDataNotAvailable(int errorCode, String errorMessage) {
                        // Both branches report the same thing; error code
                        // RESPONSE_MESSAGE_ERROR_CODE gets no special treatment here.
                        if (errorCode == RestApi.ResponseErrorCode.RESPONSE_MESSAGE_ERROR_CODE) {
                            callback.onError(ErrorCode.RESULT_FAIL, errorMessage);
                        } else
                            callback.onError(ErrorCode.RESULT_FAIL, errorMessage);
                    }
                });
            }
            @Override
            public void onError(int errorCode) {

                // validation codes: 0 - too short, 1 - too simple, 2 - passwords do not match
                switch (errorCode) {
                    case ValidateNewPasswordUseCase.ValidateErrorCode.PASSWORD_TOO_SHORT:
                        callback.onError(ErrorCode.PASSWORD_TOO_SHORT, null);
                        break;
                    case ValidateNewPasswordUseCase.ValidateErrorCode.PASSWORD_TOO_SIMPLE:
                        callback.onError(ErrorCode.PASSWORD_TOO_SIMPLE, null);
                        break;
                    case ValidateNewPasswordUseCase.ValidateErrorCode.PASSWORDS_DO_NOT_MATCH:
                        callback.onError(ErrorCode.PASSWORDS_DO_NOT_MATCH, null);
                        break;
                    // An unknown validation code, such as 7, is reported to analytics and shown to
                    // the caller as PASSWORD_TOO_SIMPLE. All validation errors carry a null
                    // message.
                    default:
                        try {
                            throw new IllegalStateException("Unexpected ValidateNewPasswordUseCase.ValidateErrorCode - " + errorCode + "; Occurred in " + getClass().getSimpleName() + " onError()");
                        } catch (IllegalStateException e) {
                            mAnalyticAggregator.logException(e, null);
                            callback.onError(ErrorCode.PASSWORD_TOO_SIMPLE, null);
                        }
                }
            }
        });
    }

    /**
     * For validation codes the message is null. For RESULT_FAIL it is the backend's error message
     * as received.
     */
    public interface Callback {
        void onSuccess();
        void onError(@ErrorCode int errorCode, String message);
    }
}
