/*
 * Decides when to ask the user to rate the app by counting down a stored counter on each check,
 * and stops asking once the app is marked rated.
 */
package online.lanvavex.app.domain.interactor;

import android.util.Log;

import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.presentation.di.Injector;

public class RateAppInteractor {
    private UserSettingsRepository mUserSettingsRepository;

    RateAppInteractor(UserSettingsRepository userSettingsRepository) {
        mUserSettingsRepository = userSettingsRepository;
    }

    public boolean isNeedToAskRateApp() {
        if (mUserSettingsRepository.isAppRated()) {
            return false;
        }
        // Each call decrements and stores the counter, and at zero or below it resets it to the
        // configured period. Example: a stored 1 becomes 0, so true is returned and the period is
        // stored; a stored 3 becomes 2 and false is returned.
        int nextRequestIn = mUserSettingsRepository.getNextRateAppRequestIn();
        nextRequestIn--;
        Log.d("lanvavex", "NextRateAppRequestIn " + nextRequestIn);
        if (nextRequestIn <= 0) {
            ConfigRepository configRepository =
                    Injector.getInstance().provideConfigComponent().getConfigRepository();
            mUserSettingsRepository.setNextRateAppRequestIn(
                    configRepository.getAppRateRequestPeriod());
            return true;
        } else {
            mUserSettingsRepository.setNextRateAppRequestIn(nextRequestIn);
            return false;
        }
    }

    public void userRatedApp() {
        mUserSettingsRepository.setIsAppRated(true);
    }
}
