/*
 * Builds a MapPresenter on demand by resolving twenty-one dependencies from their providers and
 * handing them to MapModule.provideMapPresenter. The constructor or create stores the module and
 * the providers. Each get() forwards them to provideInstance, which calls every provider's get()
 * in parameter order. It passes the results to proxyProvideMapPresenter, which invokes the module
 * method and rejects a null result. No presenter is kept here, so two get() calls mean two module
 * calls and every provider's get() running twice. The module and providers are read-only state
 * fixed at construction.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.FeaturesManager;
import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.MapService;
import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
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

/**
 * As a Dagger Factory this is also a javax.inject Provider of MapPresenter, so it can be handed
 * wherever one is expected. It holds only final fields set once, so an instance can serve any
 * number of get() calls.
 */
public final class MapModule_ProvideMapPresenterFactory implements Factory<MapPresenter> {
  /**
   * Module whose provideMapPresenter does the actual construction. It is not null-checked here, so
   * a null module fails with a NullPointerException only when get() or the proxy method runs.
   */
  private final MapModule module;

  /**
   * One provider per presenter dependency follows. Each is queried afresh on every get(), so the
   * provider, not this class, decides whether the presenter receives a shared or a new instance.
   */
  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  private final Provider<AttachBankCardUseCase> attachBankCardUseCaseProvider;

  private final Provider<CheckPenaltyUseCase> checkPenaltyUseCaseProvider;

  private final Provider<CarBookingInteractor> carBookingInteractorProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  private final Provider<NetworkConnectivityService> networkConnectivityServiceProvider;

  /**
   * Supplies the Scheduler that is passed to provideMapPresenter in its refreshScheduler position.
   */
  private final Provider<Scheduler> refreshSchedulerProvider;

  private final Provider<PlacesRepository> placesRepositoryProvider;

  private final Provider<ZonesRepository> zonesRepositoryProvider;

  private final Provider<CarsRepository> carsRepositoryProvider;

  private final Provider<FuelStationRepository> fuelStationRepositoryProvider;

  private final Provider<PayDebtUseCase> payDebtUseCaseProvider;

  private final Provider<CarBluetoothController> carBluetoothControllerProvider;

  private final Provider<LogoutUseCase> logoutUseCaseProvider;

  private final Provider<MapService> mapServiceProvider;

  private final Provider<LocationService> locationServiceProvider;

  private final Provider<FeaturesManager> featuresManagerProvider;

  private final Provider<RestApi> restApiProvider;

  /**
   * Takes the module, then the providers in exactly the order provideMapPresenter declares its
   * parameters. Nothing is validated, so a null provider is accepted here and surfaces as a
   * NullPointerException only at the first get().
   */
  public MapModule_ProvideMapPresenterFactory(
      MapModule module,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<AttachBankCardUseCase> attachBankCardUseCaseProvider,
      Provider<CheckPenaltyUseCase> checkPenaltyUseCaseProvider,
      Provider<CarBookingInteractor> carBookingInteractorProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<NetworkConnectivityService> networkConnectivityServiceProvider,
      Provider<Scheduler> refreshSchedulerProvider,
      Provider<PlacesRepository> placesRepositoryProvider,
      Provider<ZonesRepository> zonesRepositoryProvider,
      Provider<CarsRepository> carsRepositoryProvider,
      Provider<FuelStationRepository> fuelStationRepositoryProvider,
      Provider<PayDebtUseCase> payDebtUseCaseProvider,
      Provider<CarBluetoothController> carBluetoothControllerProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider,
      Provider<MapService> mapServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<FeaturesManager> featuresManagerProvider,
      Provider<RestApi> restApiProvider) {
    // Plain field copies: the factory keeps references to the given objects and never replaces
    // them afterwards.
    this.module = module;
    this.configRepositoryProvider = configRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
    this.attachBankCardUseCaseProvider = attachBankCardUseCaseProvider;
    this.checkPenaltyUseCaseProvider = checkPenaltyUseCaseProvider;
    this.carBookingInteractorProvider = carBookingInteractorProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
    this.networkConnectivityServiceProvider = networkConnectivityServiceProvider;
    this.refreshSchedulerProvider = refreshSchedulerProvider;
    this.placesRepositoryProvider = placesRepositoryProvider;
    this.zonesRepositoryProvider = zonesRepositoryProvider;
    this.carsRepositoryProvider = carsRepositoryProvider;
    this.fuelStationRepositoryProvider = fuelStationRepositoryProvider;
    this.payDebtUseCaseProvider = payDebtUseCaseProvider;
    this.carBluetoothControllerProvider = carBluetoothControllerProvider;
    this.logoutUseCaseProvider = logoutUseCaseProvider;
    this.mapServiceProvider = mapServiceProvider;
    this.locationServiceProvider = locationServiceProvider;
    this.featuresManagerProvider = featuresManagerProvider;
    this.restApiProvider = restApiProvider;
  }

  /**
   * Delegates to the static provideInstance with the stored state, so the instance path and the
   * static path share one construction sequence.
   */
  @Override
  public MapPresenter get() {
    // Passes the providers, not resolved values, so each get() sees whatever the providers return
    // at that moment.
    return provideInstance(
        module,
        configRepositoryProvider,
        sessionRepositoryProvider,
        userSettingsRepositoryProvider,
        brandingDataRepositoryProvider,
        attachBankCardUseCaseProvider,
        checkPenaltyUseCaseProvider,
        carBookingInteractorProvider,
        analyticAggregatorProvider,
        networkConnectivityServiceProvider,
        refreshSchedulerProvider,
        placesRepositoryProvider,
        zonesRepositoryProvider,
        carsRepositoryProvider,
        fuelStationRepositoryProvider,
        payDebtUseCaseProvider,
        carBluetoothControllerProvider,
        logoutUseCaseProvider,
        mapServiceProvider,
        locationServiceProvider,
        featuresManagerProvider,
        restApiProvider);
  }

  /**
   * Resolves the providers and builds the presenter without needing a factory instance. Java
   * evaluates arguments left to right, so configRepositoryProvider.get() runs first and
   * restApiProvider.get() last, twenty-one calls in all, before the module method is entered. If
   * any provider throws, the later providers are not queried and no presenter is built.
   */
  public static MapPresenter provideInstance(
      MapModule module,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<AttachBankCardUseCase> attachBankCardUseCaseProvider,
      Provider<CheckPenaltyUseCase> checkPenaltyUseCaseProvider,
      Provider<CarBookingInteractor> carBookingInteractorProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<NetworkConnectivityService> networkConnectivityServiceProvider,
      Provider<Scheduler> refreshSchedulerProvider,
      Provider<PlacesRepository> placesRepositoryProvider,
      Provider<ZonesRepository> zonesRepositoryProvider,
      Provider<CarsRepository> carsRepositoryProvider,
      Provider<FuelStationRepository> fuelStationRepositoryProvider,
      Provider<PayDebtUseCase> payDebtUseCaseProvider,
      Provider<CarBluetoothController> carBluetoothControllerProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider,
      Provider<MapService> mapServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<FeaturesManager> featuresManagerProvider,
      Provider<RestApi> restApiProvider) {
    // Every dependency is fully resolved before construction, and the presenter receives plain
    // instances rather than providers. A provider whose get() is slow therefore delays the whole
    // presenter.
    return proxyProvideMapPresenter(
        module,
        configRepositoryProvider.get(),
        sessionRepositoryProvider.get(),
        userSettingsRepositoryProvider.get(),
        brandingDataRepositoryProvider.get(),
        attachBankCardUseCaseProvider.get(),
        checkPenaltyUseCaseProvider.get(),
        carBookingInteractorProvider.get(),
        analyticAggregatorProvider.get(),
        networkConnectivityServiceProvider.get(),
        refreshSchedulerProvider.get(),
        placesRepositoryProvider.get(),
        zonesRepositoryProvider.get(),
        carsRepositoryProvider.get(),
        fuelStationRepositoryProvider.get(),
        payDebtUseCaseProvider.get(),
        carBluetoothControllerProvider.get(),
        logoutUseCaseProvider.get(),
        mapServiceProvider.get(),
        locationServiceProvider.get(),
        featuresManagerProvider.get(),
        restApiProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the same arguments in the same order. It returns
   * a new factory on each call and does no caching or validation of its own.
   */
  public static MapModule_ProvideMapPresenterFactory create(
      MapModule module,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<AttachBankCardUseCase> attachBankCardUseCaseProvider,
      Provider<CheckPenaltyUseCase> checkPenaltyUseCaseProvider,
      Provider<CarBookingInteractor> carBookingInteractorProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<NetworkConnectivityService> networkConnectivityServiceProvider,
      Provider<Scheduler> refreshSchedulerProvider,
      Provider<PlacesRepository> placesRepositoryProvider,
      Provider<ZonesRepository> zonesRepositoryProvider,
      Provider<CarsRepository> carsRepositoryProvider,
      Provider<FuelStationRepository> fuelStationRepositoryProvider,
      Provider<PayDebtUseCase> payDebtUseCaseProvider,
      Provider<CarBluetoothController> carBluetoothControllerProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider,
      Provider<MapService> mapServiceProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<FeaturesManager> featuresManagerProvider,
      Provider<RestApi> restApiProvider) {
    // Two calls with the same arguments yield two distinct factories that still share the same
    // provider objects.
    return new MapModule_ProvideMapPresenterFactory(
        module,
        configRepositoryProvider,
        sessionRepositoryProvider,
        userSettingsRepositoryProvider,
        brandingDataRepositoryProvider,
        attachBankCardUseCaseProvider,
        checkPenaltyUseCaseProvider,
        carBookingInteractorProvider,
        analyticAggregatorProvider,
        networkConnectivityServiceProvider,
        refreshSchedulerProvider,
        placesRepositoryProvider,
        zonesRepositoryProvider,
        carsRepositoryProvider,
        fuelStationRepositoryProvider,
        payDebtUseCaseProvider,
        carBluetoothControllerProvider,
        logoutUseCaseProvider,
        mapServiceProvider,
        locationServiceProvider,
        featuresManagerProvider,
        restApiProvider);
  }

  public static MapPresenter proxyProvideMapPresenter(
      MapModule instance,
      ConfigRepository configRepository,
      SessionRepository sessionRepository,
      UserSettingsRepository userSettingsRepository,
      BrandingDataRepository brandingDataRepository,
      AttachBankCardUseCase attachBankCardUseCase,
      CheckPenaltyUseCase checkPenaltyUseCase,
      CarBookingInteractor carBookingInteractor,
      AnalyticAggregator analyticAggregator,
      NetworkConnectivityService networkConnectivityService,
      Scheduler refreshScheduler,
      PlacesRepository placesRepository,
      ZonesRepository zonesRepository,
      CarsRepository carsRepository,
      FuelStationRepository fuelStationRepository,
      PayDebtUseCase payDebtUseCase,
      CarBluetoothController carBluetoothController,
      LogoutUseCase logoutUseCase,
      MapService mapService,
      LocationService locationService,
      FeaturesManager featuresManager,
      RestApi restApi) {
    // If provideMapPresenter returned null, get() would throw here instead of handing null to the
    // code that asked for a MapPresenter, so a null presenter never leaves this factory.
    return Preconditions.checkNotNull(
        instance.provideMapPresenter(
            configRepository,
            sessionRepository,
            userSettingsRepository,
            brandingDataRepository,
            attachBankCardUseCase,
            checkPenaltyUseCase,
            carBookingInteractor,
            analyticAggregator,
            networkConnectivityService,
            refreshScheduler,
            placesRepository,
            zonesRepository,
            carsRepository,
            fuelStationRepository,
            payDebtUseCase,
            carBluetoothController,
            logoutUseCase,
            mapService,
            locationService,
            featuresManager,
            restApi),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
