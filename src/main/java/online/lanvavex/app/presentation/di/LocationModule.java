/*
 * Binds LocationFragmentPresenter, built from the user settings repository, under ActivityScope so
 * that one component reuses a single instance.
 */
package online.lanvavex.app.presentation.di;

import dagger.Module;
import dagger.Provides;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.location.LocationFragmentPresenter;

@Module
class LocationModule {

    @Provides
    @ActivityScope
    LocationFragmentPresenter provideLoginPresenter(UserSettingsRepository userSettingsRepository) {
        return new LocationFragmentPresenter(userSettingsRepository);
    }
}
