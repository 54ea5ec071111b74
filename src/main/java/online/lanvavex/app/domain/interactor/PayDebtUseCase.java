/*
 * Clears the user's debt: if locally known user data says there is no debt it reports success at
 * once, otherwise it asks the backend to make the balance zero and reports the result through
 * Callback.
 */
package online.lanvavex.app.domain.interactor;

import kotlin.Unit;

import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;

public class PayDebtUseCase {
    private RestApi mBackendService;
    private SessionRepository mSessionRepository;

    public PayDebtUseCase(SessionRepository sessionRepository, RestApi backendService) {
        mBackendService = backendService;
        mSessionRepository = sessionRepository;
    }

    public void execute(final Callback callback) {
        UserData userData = mSessionRepository.getUserData();
        // Null user data is treated as possibly in debt, so the backend request is still sent.
        if (userData != null && userData.getHasDebt() == false) {
            callback.onSuccess();
            return;
        }

        mBackendService.makeZeroBalance(new RestApi.ResponseCallback<Unit>() {
            @Override
            public void onSuccess(Unit data) {
                callback.onSuccess();
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                // Only the message reaches the caller; the error code is dropped.
                callback.onError(message);
            }
        });
    }

    public interface Callback {
        void onSuccess();

        void onError(String errMsg);

    }
}
