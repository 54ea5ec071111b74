/*
 * Supplies the Dagger binding that constructs a LoadingPresenter from ten dependencies, each
 * resolved from the enclosing component and passed straight to the constructor.
 */
package online.lanvavex.app.presentation.di;

import dagger.Module;
import dagger.Provides;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.push.mindbox.MindboxPushService;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.CheckForAppUpdateUseCase;
import online.lanvavex.app.domain.interactor.SmsSignInInteractor;
import online.lanvavex.app.presentation.presenter.LoadingPresenter;

@Module
class LoadingModule {

    /**
     * There is no scope annotation here, so Dagger calls this method again for every request and
     * each caller gets a new presenter, even though Injector caches the LoadingComponent itself.
     */
    @Provides
    LoadingPresenter provideLoadingPresenter(ConfigRepository configRepository, UserSettingsRepository userSettingsRepository,
                                             SessionRepository sessionRepository, CheckForAppUpdateUseCase checkForAppUpdateUseCase,
                                             AnalyticAggregator analyticAggregator, CarBluetoothController carBluetoothController,
                                             BrandingDataRepository brandingDataRepository, SmsSignInInteractor smsSignInInteractor,
                                             PushService pushService, MindboxPushService mindboxPushService) {
        // A PushService and a MindboxPushService are requested and passed separately, so the
        // component must have a binding for each type.
        return new LoadingPresenter(configRepository,
                userSettingsRepository,
                sessionRepository,
                checkForAppUpdateUseCase,
                analyticAggregator,
                carBluetoothController,
                brandingDataRepository,
                smsSignInInteractor,
                pushService,
                mindboxPushService);
    }
}
