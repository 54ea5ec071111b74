/*
 * Dagger module that builds a new RegionSelectionPresenter from the UserSettingsRepository,
 * through a @Provides method marked @ActivityScope.
 */
package online.lanvavex.app.presentation.di;

import dagger.Module;
import dagger.Provides;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.presentation.presenter.RegionSelectionPresenter;

@Module
class RegionSelectionModule {
    @Provides
    @ActivityScope
    RegionSelectionPresenter provideRegistrationPresenter(UserSettingsRepository userSettingsRepository) {
        return new RegionSelectionPresenter(userSettingsRepository);
    }
}
