/*
 * Provides the PasswordLoginPresenter binding, building it from six dependencies resolved from the
 * component.
 */
package online.lanvavex.app.presentation.di;

import dagger.Module;
import dagger.Provides;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.LoginInteractor;
import online.lanvavex.app.domain.interactor.LoginUseCase;
import online.lanvavex.app.presentation.presenter.PasswordLoginPresenter;

@Module
class LoginModule {

    /**
     * ActivityScope makes a LoginComponent hand out the same presenter for every request, and
     * because Injector keeps the LoginComponent cached until destroyLoginComponent or a session
     * teardown, the presenter lives that long too.
     */
    @Provides
    @ActivityScope
    PasswordLoginPresenter provideLoginPresenter(UserSettingsRepository userSettingsRepository,
                                                 BrandingDataRepository brandingDataRepository, LoginUseCase loginUseCase, LoginInteractor loginInteractor,
                                                 CarBluetoothController carBluetoothController, AnalyticAggregator analyticAggregator) {
        return new PasswordLoginPresenter(userSettingsRepository, brandingDataRepository, loginUseCase, loginInteractor,carBluetoothController, analyticAggregator);
    }
}
