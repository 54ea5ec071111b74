/*
 * Supplies two bindings: a MapPresenter assembled from twenty-one dependencies, and a Scheduler,
 * backed by HandlerSchedulerImpl, that can satisfy the presenter's mainThread argument.
 */
package online.lanvavex.app.presentation.di;

import dagger.Module;
import dagger.Provides;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.FeaturesManager;
import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.MapService;
import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.executor.HandlerSchedulerImpl;
import online.lanvavex.app.data.executor.Scheduler;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.CarsRepository;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.FuelStationRepository;
import online.lanvavex.app.data.repository.PlacesRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.data.repository.ZonesRepository;
import online.lanvavex.app.domain.interactor.AttachBankCardUseCase;
import online.lanvavex.app.domain.interactor.CarBookingInteractor;
import online.lanvavex.app.domain.interactor.CheckPenaltyUseCase;
import online.lanvavex.app.domain.interactor.LogoutUseCase;
import online.lanvavex.app.domain.interactor.PayDebtUseCase;
import online.lanvavex.app.presentation.presenter.MapPresenter;

@Module
class MapModule {

    /**
     * Unscoped, so Dagger calls this method for each request and every caller gets a new
     * MapPresenter, while the cached MapComponent stays the same.
     */
    @Provides
    MapPresenter provideMapPresenter(ConfigRepository configRepository, SessionRepository sessionRepository,
                                     UserSettingsRepository userSettingsRepository, BrandingDataRepository brandingDataRepository,
                                     AttachBankCardUseCase attachBankCardUseCase, CheckPenaltyUseCase checkPenaltyUseCase,
                                     CarBookingInteractor carBookingInteractor, AnalyticAggregator analyticAggregator,
                                     NetworkConnectivityService networkConnectivityService, Scheduler mainThread,
                                     PlacesRepository placesRepository, ZonesRepository zonesRepository, CarsRepository carsRepository,
                                     FuelStationRepository fuelStationRepository, PayDebtUseCase payDebtUseCase, CarBluetoothController carBluetoothController,
                                     LogoutUseCase logoutUseCase, MapService mapService, LocationService locationService,
                                     FeaturesManager featuresManager, RestApi restApi) {
        // The constructor takes the arguments in a different order from this method's parameters:
        // networkConnectivityService moves up to eighth and analyticAggregator moves down to
        // fifteenth, after payDebtUseCase. When adding or removing a dependency, follow the
        // constructor's order, not the signature's.
        return new MapPresenter(configRepository, sessionRepository, userSettingsRepository, brandingDataRepository, attachBankCardUseCase, checkPenaltyUseCase,
                carBookingInteractor, networkConnectivityService, mainThread,placesRepository, zonesRepository, carsRepository, fuelStationRepository,
                payDebtUseCase, analyticAggregator, carBluetoothController, logoutUseCase, mapService,locationService, featuresManager,restApi);
    }

    /**
     * Unscoped, so each Scheduler request served by this module creates a new
     * HandlerSchedulerImpl.
     */
    @Provides
    Scheduler provideScheduler() {
        // Returned as the Scheduler interface, so consumers depend only on Scheduler and never see
        // the concrete class.
        return new HandlerSchedulerImpl();
    }
}
