/*
 * Compares the latest app version from ConfigRepository with the fixed installed version 5322, and
 * returns whether it is newer.
 */
package online.lanvavex.app.domain.interactor;

import android.util.Log;

import javax.inject.Inject;

import online.lanvavex.app.data.repository.ConfigRepository;

public class CheckForAppUpdateUseCase {

    private ConfigRepository mConfigRepository;

    @Inject
    CheckForAppUpdateUseCase(ConfigRepository repository) {
        mConfigRepository = repository;
    }

    public boolean execute() {
        long latestVersion = mConfigRepository.getLatestAppVersion();
        Log.d("lanvavex", "Latest version - " + latestVersion
                + ";\nInstalled version - 5322");
        // Strictly greater: 5322 gives false and 5323 gives true.
        return latestVersion > 5322L;
    }
}
