/*
 * Checks that a voucher code is exactly nine characters, asks the backend to activate it, and
 * reports the result through its own Callback error codes. After a successful activation it starts
 * a user-data refresh and reports success at once. Of that refresh, only a logout is passed on to
 * the caller.
 */
package online.lanvavex.app.domain.interactor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Inject;

import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.DataModels.VoucherActivationResult;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;

public class ActivateVoucherUseCase {

    /**
     * Codes passed to Callback.onFail. They have source retention, so they only mark which int
     * values are allowed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
        int INVALID_VOUCHER_FORMAT = 0;
        int REQUEST_NOT_SUCCESS = 1;
        int RESPONSE_ERROR_MESSAGE = 2;
    }

    private RestApi mBackendService;
    private SessionRepository mSessionRepository;

    @Inject
    ActivateVoucherUseCase(RestApi backendService, SessionRepository sessionRepository) {
        this.mBackendService = backendService;
        this.mSessionRepository = sessionRepository;
    }

    public void execute(String voucherCode, Callback callback) {
        // The only check before the network call is the length. For example, an 8- or 10-character
        // code fails with INVALID_VOUCHER_FORMAT and a null message, and no request is sent.
        if (voucherCode.length() != 9) {
            callback.onFail(ErrorCode.INVALID_VOUCHER_FORMAT, null);
            return;
        }

        mBackendService.activateVoucher(voucherCode, new RestApi.ResponseCallback<VoucherActivationResult>() {
            @Override
            public void onSuccess(VoucherActivationResult response) {
                mSessionRepository.refreshUserData(new SessionRepository.RefreshCallback() {
                    @Override
                    public void onDataNotAvailable(boolean loggedIn) {

                    }

                    @Override
                    public void onLoggedOut() {
                        callback.onLoggedOut();
                    }

                    @Override
                    public void onSuccess(SessionData sessionData) {

                    }
                });
                // Success is reported however the refresh ends, so onLoggedOut can still arrive
                // from the refresh after onSuccess.
                callback.onSuccess(response);
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMessage) {
                // For backend error code 0, the server's message is passed through as
                // RESPONSE_ERROR_MESSAGE. Any other code becomes REQUEST_NOT_SUCCESS with no
                // message.
                if (errorCode == 0) {
                    callback.onFail(ErrorCode.RESPONSE_ERROR_MESSAGE, errorMessage);
                } else
                    callback.onFail(ErrorCode.REQUEST_NOT_SUCCESS, null);
            }
        });
    }

    public interface Callback {
        void onSuccess(VoucherActivationResult result);
        void onFail(@ErrorCode int errorCode, String message);

        void onLoggedOut();
    }

}
