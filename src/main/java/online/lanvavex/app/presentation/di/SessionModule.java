/*
 * Binds the session-level data layer. The orders, places, zones, cars, fuel station and bank cards
 * repositories each wrap the REST API in an implementation class, and the session repository also
 * needs the network executor, settings, push service and analytics. The module also binds the bank
 * card attach use case and the bank card operations interactor, which combines that use case with
 * the cards and session repositories. Every binding except the attach use case carries the session
 * scope, so one instance of each is shared within a session component. The interactor therefore
 * keeps its own attach use case, separate from any injected elsewhere.
 */
package online.lanvavex.app.presentation.di;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.repository.BankCardsRepository;
import online.lanvavex.app.data.repository.BankCardsRepositoryImpl;
import online.lanvavex.app.data.repository.CarsRepository;
import online.lanvavex.app.data.repository.CarsRepositoryImpl;
import online.lanvavex.app.data.repository.FuelStationRepository;
import online.lanvavex.app.data.repository.FuelStationRepositoryImpl;
import online.lanvavex.app.data.repository.OrdersRepository;
import online.lanvavex.app.data.repository.OrdersRepositoryImpl;
import online.lanvavex.app.data.repository.PlacesRepository;
import online.lanvavex.app.data.repository.PlacesRepositoryImpl;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.SessionRepositoryImpl;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.data.repository.ZonesRepository;
import online.lanvavex.app.data.repository.ZonesRepositoryImpl;
import online.lanvavex.app.domain.interactor.AttachBankCardUseCase;
import online.lanvavex.app.domain.interactor.BankCardOperationsInteractor;

@Module
class SessionModule {

    /**
     * The attach use case and the bank card operations interactor both receive this same
     * session-scoped instance.
     */
    @Provides
    @SessionScope
    SessionRepository provideSessionRepository(NetworkExecutor networkExecutor, RestApi restApi, UserSettingsRepository userSettingsRepository, PushService pushService, AnalyticAggregator analyticAggregator) {
        return new SessionRepositoryImpl(networkExecutor, restApi, userSettingsRepository, pushService, analyticAggregator);
    }

    @Provides
    @SessionScope
    OrdersRepository provideOrdersRepository(RestApi restApi) {
        return new OrdersRepositoryImpl(restApi);
    }

    /**
     * Unscoped, so every injection point and every get on its factory produces a new use case.
     */
    @Provides
    AttachBankCardUseCase provideAttachBankCardUseCase(RestApi restApi,
                                                       AnalyticAggregator analyticAggregator,
                                                       SessionRepository sessionRepository,
                                                       BankCardsRepository bankCardsRepository,
                                                       LocationService locationService) {
        // Each use case owns a new ScheduledThreadPoolExecutor with a core pool size of 1. Work
        // scheduled through one use case therefore runs one task at a time, and separate use cases
        // never share that executor.
        return new AttachBankCardUseCase(restApi,
                new ScheduledThreadPoolExecutor(1),
                analyticAggregator,
                sessionRepository,
                bankCardsRepository,
                locationService);
    }

    @Provides
    @SessionScope
    PlacesRepository providePlacesRepository(RestApi restApi) {
        return new PlacesRepositoryImpl(restApi);
    }

    @Provides
    @SessionScope
    ZonesRepository provideZonesRepository(RestApi restApi) {
        return new ZonesRepositoryImpl(restApi);
    }

    @Provides
    @SessionScope
    CarsRepository provideCarsRepository(RestApi restApi) {
        return new CarsRepositoryImpl(restApi);
    }

    @Provides
    @SessionScope
    FuelStationRepository provideFuelStationRepository(RestApi restApi) {
        return new FuelStationRepositoryImpl(restApi);
    }

    /**
     * Dagger resolves the bank cards repository, an attach use case and the shared session
     * repository before calling this. Because the binding is session-scoped, the attach use case
     * passed here is created once per component.
     */
    @Provides
    @SessionScope
    BankCardOperationsInteractor provideBankCardOperationsInteractor(BankCardsRepository bankCardsRepository, AttachBankCardUseCase attachBankCardUseCase, SessionRepository sessionRepository) {
        return new BankCardOperationsInteractor(bankCardsRepository, attachBankCardUseCase, sessionRepository);
    }

    /**
     * Listed after its users; the order of provider methods in the class has no effect on how
     * Dagger resolves them.
     */
    @Provides
    @SessionScope
    BankCardsRepository provideBankCardsRepository(RestApi restApi) {
        return new BankCardsRepositoryImpl(restApi);
    }
}
