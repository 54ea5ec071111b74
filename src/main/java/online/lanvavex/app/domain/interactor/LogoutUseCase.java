/*
 * Logs the user out: it unregisters the push token, asks the backend to sign out, and then clears
 * local session state. clearSession runs from both the success and the failure callback, so local
 * state is cleared whatever the backend answers.
 */
package online.lanvavex.app.domain.interactor;

import android.util.Log;

import kotlin.Unit;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public class LogoutUseCase {
    private final SessionRepository mSessionRepository;
    private final UserSettingsRepository mUserSettingsRepository;
    private final RestApi mBackendService;
    private final BrandingDataRepository mBrandingDataRepository;
    private final PushService mPushService;

    public LogoutUseCase(SessionRepository sessionRepository, RestApi backendService,
                         UserSettingsRepository userSettingsRepository,
                         BrandingDataRepository brandingDataRepository,
                         PushService pushService) {
        mSessionRepository = sessionRepository;
        mUserSettingsRepository = userSettingsRepository;
        mBackendService = backendService;
        mBrandingDataRepository = brandingDataRepository;
        mPushService = pushService;
    }

    public void logout() {
        // The push token is unregistered before the signout request is sent, without waiting for
        // any result.
        mPushService.unregisterToken();
        Log.d("lanvavex", getClass().getSimpleName() + " Push token unregistered");
        mBackendService.signout(new RestApi.ResponseCallback<Unit>() {
            @Override
            public void onSuccess(Unit data) {
                clearSession();
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                Log.d("lanvavex", LogoutUseCase.this.getClass().getSimpleName() + " Failed to signout");
                clearSession();
            }
        });
    }

    /**
     * Cleans the session repository, resets the stored session id, login and password to empty
     * strings, turns beta functions off and drops the branding cache.
     */
    private void clearSession() {
        mSessionRepository.clean();
        mUserSettingsRepository.setSessionId("");
        mUserSettingsRepository.setLogin("");
        mUserSettingsRepository.setPassword("");
        mUserSettingsRepository.setBetaFunctionsEnabled(false);
        mBrandingDataRepository.clearCache();
    }
}
