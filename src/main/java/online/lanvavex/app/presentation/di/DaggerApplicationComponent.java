/*
 * Builds the app's Dagger object graph as nested levels. The application level turns
 * ApplicationModule into context, settings, analytics, network, location and map objects. Config,
 * from ConfigModule, adds configuration, backend, branding, analytics and push objects, and
 * session adds repositories, interactors and presenters, with one small level per screen beneath
 * it. Each level is an inner class that reads the providers of the levels above it, so a child
 * exists only after its parent is built. Providers wrapped in DoubleCheck cache one instance per
 * level object, while plain get methods build a new object per call.
 */
package online.lanvavex.app.presentation.di;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.InstallReferrerReceiver;
import online.lanvavex.app.InstallReferrerReceiver_MembersInjector;
import online.lanvavex.app.NetworkConnectivityReceiver;
import online.lanvavex.app.NetworkConnectivityReceiver_MembersInjector;
import online.lanvavex.app.SupportMenuBottomSheetDialog;
import online.lanvavex.app.SupportMenuBottomSheetDialog_MembersInjector;
import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.FeaturesManager;
import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.MapService;
import online.lanvavex.app.data.NetworkConnectivityService;
import online.lanvavex.app.data.carBluetooth.BluetoothStateReceiver;
import online.lanvavex.app.data.carBluetooth.BluetoothStateReceiver_MembersInjector;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.executor.NetworkExecutor;
import online.lanvavex.app.data.mobileservices.MobileServices;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.push.PushIdService;
import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.push.firebase.LanvavexFirebaseMessagingService;
import online.lanvavex.app.data.push.firebase.LanvavexFirebaseMessagingService_MembersInjector;
import online.lanvavex.app.data.push.huawei.LanvavexHuaweiPushService;
import online.lanvavex.app.data.push.huawei.LanvavexHuaweiPushService_MembersInjector;
import online.lanvavex.app.data.push.mindbox.MindboxPushService;
import online.lanvavex.app.data.repository.BankCardsRepository;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.CarsRepository;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.FuelStationRepository;
import online.lanvavex.app.data.repository.OrdersRepository;
import online.lanvavex.app.data.repository.PlacesRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.data.repository.ZonesRepository;
import online.lanvavex.app.domain.interactor.ActivateVoucherUseCase;
import online.lanvavex.app.domain.interactor.ActivateVoucherUseCase_Factory;
import online.lanvavex.app.domain.interactor.AttachBankCardUseCase;
import online.lanvavex.app.domain.interactor.BankCardOperationsInteractor;
import online.lanvavex.app.domain.interactor.CarBookingInteractor;
import online.lanvavex.app.domain.interactor.ChangePasswordInteractor;
import online.lanvavex.app.domain.interactor.ChangePasswordInteractor_Factory;
import online.lanvavex.app.domain.interactor.CheckForAppUpdateUseCase;
import online.lanvavex.app.domain.interactor.CheckForAppUpdateUseCase_Factory;
import online.lanvavex.app.domain.interactor.CheckPenaltyUseCase;
import online.lanvavex.app.domain.interactor.LoginInteractor;
import online.lanvavex.app.domain.interactor.LoginInteractor_Factory;
import online.lanvavex.app.domain.interactor.LoginUseCase_Factory;
import online.lanvavex.app.domain.interactor.LogoutUseCase;
import online.lanvavex.app.domain.interactor.PayDebtUseCase;
import online.lanvavex.app.domain.interactor.RateAppInteractor;
import online.lanvavex.app.domain.interactor.RateAppInteractor_Factory;
import online.lanvavex.app.domain.interactor.RegisterUserUseCase_Factory;
import online.lanvavex.app.domain.interactor.SmsSignInInteractor;
import online.lanvavex.app.domain.interactor.UnfinishedRegistrationUseCase_Factory;
import online.lanvavex.app.domain.interactor.ValidateEmailFormatUseCase_Factory;
import online.lanvavex.app.domain.interactor.ValidateLoginInputUseCase_Factory;
import online.lanvavex.app.domain.interactor.ValidateNewPasswordUseCase_Factory;
import online.lanvavex.app.domain.interactor.ValidatePhoneFormatUseCase_Factory;
import online.lanvavex.app.domain.interactor.ValidateRegistrationInputUseCase_Factory;
import online.lanvavex.app.location.LocationFragmentPresenter;
import online.lanvavex.app.presentation.presenter.BankCardsPresenter;
import online.lanvavex.app.presentation.presenter.CarReportPresenter;
import online.lanvavex.app.presentation.presenter.LoadingPresenter;
import online.lanvavex.app.presentation.presenter.MapPresenter;
import online.lanvavex.app.presentation.presenter.MyTripsPresenter;
import online.lanvavex.app.presentation.presenter.OrderCompletePresenter;
import online.lanvavex.app.presentation.presenter.OrderDetailsPresenter;
import online.lanvavex.app.presentation.presenter.PasswordLoginPresenter;
import online.lanvavex.app.presentation.presenter.PersonalDataPresenterLK;
import online.lanvavex.app.presentation.presenter.PersonalDataPresenterLK_Factory;
import online.lanvavex.app.presentation.presenter.ProfilePresenter;
import online.lanvavex.app.presentation.presenter.PromoPresenter;
import online.lanvavex.app.presentation.presenter.PromoPresenter_Factory;
import online.lanvavex.app.presentation.presenter.RateAppPresenter;
import online.lanvavex.app.presentation.presenter.RateSelectPresenter;
import online.lanvavex.app.presentation.presenter.RateSelectPresenter_Factory;
import online.lanvavex.app.presentation.presenter.RefuelingPresenter;
import online.lanvavex.app.presentation.presenter.RegionSelectionPresenter;
import online.lanvavex.app.presentation.presenter.RegistrationPresenter;
import online.lanvavex.app.presentation.presenter.SmsLoginPresenter;
import online.lanvavex.app.presentation.presenter.SmsVerificationPresenter;
import online.lanvavex.app.presentation.presenter.VoucherPresenter;
import online.lanvavex.app.presentation.presenter.VoucherPresenter_Factory;
import online.lanvavex.app.utils.ImageUtils;

/**
 * Root level of the graph, built only through Builder. It holds the application-wide providers
 * that every nested level reads directly from these fields.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Cached source of the Context. Seven of the nine other providers in initialize are created with
   * it, so it must be assigned before them.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Cached user settings repository. Besides the receivers and getters here, the car Bluetooth
   * controller and most lower levels pull this same instance.
   */
  private Provider<UserSettingsRepository> provideUserSettingsRepositoryProvider;

  private Provider<ImageUtils> provideImageUtilsProvider;

  private Provider<AnalyticAggregator> provideAnalyticAggregatorProvider;

  private Provider<NetworkConnectivityService> provideNetworkConnectivityServiceProvider;

  private Provider<CarBluetoothController> provideCarBluetoothControllerProvider;

  private Provider<NetworkExecutor> provideNetworkExecutorProvider;

  private Provider<LocationService> provideLocationServiceProvider;

  private Provider<MapService> provideMapServiceProvider;

  private Provider<FeaturesManager> provideFeaturesManagerProvider;

  /**
   * Private so that a component only comes from Builder.build, which has already rejected a
   * missing ApplicationModule. All providers are ready when the constructor returns.
   */
  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Starting point of construction: the caller must set an ApplicationModule on the returned
   * builder before calling build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Wires the application providers in dependency order. Each factory captures the provider object
   * it is given at creation time, so using a field before its assignment would hand the factory
   * null. For example, swapping the context and user settings steps would break the settings
   * repository the first time get() is called. DoubleCheck wrapping makes every provider here
   * return one shared instance for the life of this component.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Assigned first because the module's Context feeds most of the following factories.
    this.provideContextProvider =
        DoubleCheck.provider(ApplicationModule_ProvideContextFactory.create(builder.applicationModule));

    // Needs provideContextProvider, which is already assigned above. The resulting repository is
    // shared by the car Bluetooth controller, the receivers and all lower levels.
    this.provideUserSettingsRepositoryProvider =
        DoubleCheck.provider(ApplicationModule_ProvideUserSettingsRepositoryFactory.create(builder.applicationModule, provideContextProvider));

    // Single ImageUtils for the application; the config level also passes this provider into the
    // backend service factory.
    this.provideImageUtilsProvider =
        DoubleCheck.provider(ApplicationModule_ProvideImageUtilsFactory.create(builder.applicationModule, provideContextProvider));

    // Built from the module alone, without context. It must exist before the map service and the
    // config-level backend, which both receive it.
    this.provideAnalyticAggregatorProvider =
        DoubleCheck.provider(ApplicationModule_ProvideAnalyticAggregatorFactory.create(builder.applicationModule));

    // Single connectivity service, later injected into NetworkConnectivityReceiver and handed to
    // the config repository and the backend service.
    this.provideNetworkConnectivityServiceProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideNetworkConnectivityServiceFactory.create(builder.applicationModule, provideContextProvider));

    // Must follow both the context and user settings assignments because the controller factory
    // receives both providers. BluetoothStateReceiver and the login, loading and map screens share
    // the one resulting instance.
    this.provideCarBluetoothControllerProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideCarBluetoothControllerFactory.create(
                builder.applicationModule, provideContextProvider, provideUserSettingsRepositoryProvider));

    // Executor with no inputs. It precedes the map service here, and the config and session levels
    // later reuse it for the backend, Mindbox push and session repository.
    this.provideNetworkExecutorProvider =
        DoubleCheck.provider(ApplicationModule_ProvideNetworkExecutorFactory.create(builder.applicationModule));

    // One location service for the app; booking, bank card attachment, rate selection and the map
    // presenter all receive this same object.
    this.provideLocationServiceProvider =
        DoubleCheck.provider(ApplicationModule_ProvideLocationServiceFactory.create(builder.applicationModule, provideContextProvider));

    // Last of the dependent services: it needs context, the network executor and the analytics
    // aggregator, all assigned above, so it cannot move higher.
    this.provideMapServiceProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideMapServiceFactory.create(
                builder.applicationModule,
                provideContextProvider,
                provideNetworkExecutorProvider,
                provideAnalyticAggregatorProvider));

    // Feature manager built from context only. Only the map presenter at the bottom of the graph
    // uses it.
    this.provideFeaturesManagerProvider =
        DoubleCheck.provider(ApplicationModule_ProvideFeaturesManagerFactory.create(builder.applicationModule, provideContextProvider));
  }

  /**
   * Returns the cached repository. Repeated calls, and every level below, see the same object
   * because the provider is DoubleCheck-wrapped.
   */
  @Override
  public UserSettingsRepository getUserSettingsRepository() {
    return provideUserSettingsRepositoryProvider.get();
  }

  /**
   * Same cached-instance behaviour as the other application getters: the first call creates the
   * ImageUtils, later calls reuse it.
   */
  @Override
  public ImageUtils getImageUtils() {
    return provideImageUtilsProvider.get();
  }

  /**
   * Cached aggregator; the first get() triggers creation through the module, after which the
   * instance is fixed for this component.
   */
  @Override
  public AnalyticAggregator getAnalyticAggregator() {
    return provideAnalyticAggregatorProvider.get();
  }

  /**
   * Fills the receiver's settings field; the receiver is created outside the graph, so injection
   * happens after construction.
   */
  @Override
  public void inject(InstallReferrerReceiver installReferrerReceiver) {
    injectInstallReferrerReceiver(installReferrerReceiver);
  }

  /**
   * Sets the connectivity service on a receiver created outside the graph.
   */
  @Override
  public void inject(NetworkConnectivityReceiver networkConnectivityReceiver) {
    injectNetworkConnectivityReceiver(networkConnectivityReceiver);
  }

  /**
   * Sets the car Bluetooth controller on a receiver created outside the graph.
   */
  @Override
  public void inject(BluetoothStateReceiver bluetoothStateReceiver) {
    injectBluetoothStateReceiver(bluetoothStateReceiver);
  }

  /**
   * Each call returns a new config level with its own caches. For example, calling this twice
   * yields two separate ConfigRepository and RestApi instances, although both share the single
   * application Context and settings.
   */
  @Override
  public ConfigComponent plusConfigComponent(ConfigModule configModule) {
    return new ConfigComponentImpl(configModule);
  }

  /**
   * Accepts the aggregator but sets nothing on it. The body is empty, so calling it has no effect
   * on the instance.
   */
  @Override
  public void inject(AnalyticAggregator analyticAggregator) {
  }

  /**
   * Fetches the shared settings repository and stores it through the members injector, then
   * returns the same instance it received.
   */
  private InstallReferrerReceiver injectInstallReferrerReceiver(InstallReferrerReceiver instance) {
    InstallReferrerReceiver_MembersInjector.injectMUserSettingsRepository(instance, provideUserSettingsRepositoryProvider.get());
    return instance;
  }

  /**
   * Pulls the cached connectivity service into the receiver; the first call may create the service
   * if nothing has requested it yet.
   */
  private NetworkConnectivityReceiver injectNetworkConnectivityReceiver(NetworkConnectivityReceiver instance) {
    NetworkConnectivityReceiver_MembersInjector.injectNetworkConnectivityService(instance, provideNetworkConnectivityServiceProvider.get());
    return instance;
  }

  /**
   * Obtains the cached controller, which also forces creation of the settings repository it
   * depends on, and stores it in the receiver.
   */
  private BluetoothStateReceiver injectBluetoothStateReceiver(BluetoothStateReceiver instance) {
    BluetoothStateReceiver_MembersInjector.injectMCarBluetoothController(instance, provideCarBluetoothControllerProvider.get());
    return instance;
  }

  /**
   * Config level: an inner, non-static class, so its factories can read the application providers
   * from the enclosing object. Everything cached here lives as long as this config object, not as
   * long as the application.
   */
  private final class ConfigComponentImpl implements ConfigComponent {
    /**
     * Kept after the null check; the factories below also capture the module directly.
     */
    private ConfigModule configModule;

    private Provider<ConfigRepository> provideConfigRepositoryProvider;

    private Provider<RestApi> provideBackendServiceProvider;

    private Provider<BrandingDataRepository> provideBrandingDataRepositoryProvider;

    private Provider<HiAnalyticsInstance> provideHiAnalyticsInstanceProvider;

    private Provider<FirebaseAnalytics> provideFirebaseAnalyticsInstanceProvider;

    private Provider<MobileServices> provideMobileServicesProvider;

    private Provider<ConfigRepository.MapType> provideMapTypeProvider;

    private Provider<PushIdService> providePushIdServiceProvider;

    private Provider<PushService> providePushServiceProvider;

    private Provider<MindboxPushService> provideMindboxPushServiceProvider;

    /**
     * Only plusConfigComponent calls this. A null module fails in initialize before any provider
     * is built.
     */
    private ConfigComponentImpl(ConfigModule configModule) {
      initialize(configModule);
    }

    /**
     * Rejects a null module with NullPointerException via checkNotNull, then wires providers in
     * dependency order. The config repository comes before the backend, the backend before
     * branding and push, and push ID before push.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ConfigModule configModule) {
      this.configModule = Preconditions.checkNotNull(configModule);

      // Combines application-level context, connectivity and settings providers. The backend
      // service factory below captures this provider, so it must be assigned first.
      this.provideConfigRepositoryProvider =
          DoubleCheck.provider(
              ConfigModule_ProvideConfigRepositoryFactory.create(
                  configModule,
                  provideContextProvider,
                  provideNetworkConnectivityServiceProvider,
                  provideUserSettingsRepositoryProvider));

      // The widest application-level consumer, with seven injected providers plus the module. The
      // config repository provider must already be set, or the factory would capture null.
      this.provideBackendServiceProvider =
          DoubleCheck.provider(
              ConfigModule_ProvideBackendServiceFactory.create(
                  configModule,
                  provideContextProvider,
                  provideNetworkConnectivityServiceProvider,
                  provideConfigRepositoryProvider,
                  provideUserSettingsRepositoryProvider,
                  provideNetworkExecutorProvider,
                  provideAnalyticAggregatorProvider,
                  provideImageUtilsProvider));

      // Depends on the backend service, so it is wired after it. The support dialog and most
      // session presenters reuse this one cached instance.
      this.provideBrandingDataRepositoryProvider =
          DoubleCheck.provider(
              ConfigModule_ProvideBrandingDataRepositoryFactory.create(
                  configModule, provideBackendServiceProvider, provideAnalyticAggregatorProvider));

      // Cached per config level; each new config component creates its own HiAnalyticsInstance on
      // first use.
      this.provideHiAnalyticsInstanceProvider =
          DoubleCheck.provider(ConfigModule_ProvideHiAnalyticsInstanceFactory.create(configModule, provideContextProvider));

      // Cached Firebase analytics instance, created from context on first get().
      this.provideFirebaseAnalyticsInstanceProvider =
          DoubleCheck.provider(ConfigModule_ProvideFirebaseAnalyticsInstanceFactory.create(configModule, provideContextProvider));

      // Built from the module and context only, and cached for this config level.
      this.provideMobileServicesProvider =
          DoubleCheck.provider(ConfigModule_ProvideMobileServicesFactory.create(configModule, provideContextProvider));

      // Cached map type value; the module computes it from context on first request.
      this.provideMapTypeProvider =
          DoubleCheck.provider(ConfigModule_ProvideMapTypeFactory.create(configModule, provideContextProvider));

      // Assigned before the push service because that factory captures this provider.
      this.providePushIdServiceProvider =
          DoubleCheck.provider(ConfigModule_ProvidePushIdServiceFactory.create(configModule, provideContextProvider));

      // Needs the backend, settings, analytics and push ID providers, all assigned above. The
      // session repository, logout use case, messaging services and loading presenter share this
      // instance.
      this.providePushServiceProvider =
          DoubleCheck.provider(
              ConfigModule_ProvidePushServiceFactory.create(
                  configModule,
                  provideBackendServiceProvider,
                  provideUserSettingsRepositoryProvider,
                  provideAnalyticAggregatorProvider,
                  providePushIdServiceProvider));

      // Independent of the other push providers; it uses only context and the network executor.
      // The loading presenter is its only user.
      this.provideMindboxPushServiceProvider =
          DoubleCheck.provider(
              ConfigModule_ProvideMindboxPushServiceFactory.create(
                  configModule, provideContextProvider, provideNetworkExecutorProvider));
    }

    /**
     * Returns the cached repository; the session level exposes the same instance through its own
     * getConfigRepository.
     */
    @Override
    public ConfigRepository getConfigRepository() {
      return provideConfigRepositoryProvider.get();
    }

    /**
     * Cached backend service for this config level. Session repositories and use cases all receive
     * this object.
     */
    @Override
    public RestApi getBackendService() {
      return provideBackendServiceProvider.get();
    }

    @Override
    public BrandingDataRepository getBrandingDataRepository() {
      return provideBrandingDataRepositoryProvider.get();
    }

    @Override
    public HiAnalyticsInstance getHiAnalyticsInstance() {
      return provideHiAnalyticsInstanceProvider.get();
    }

    @Override
    public FirebaseAnalytics getFirebaseAnalyticsInstance() {
      return provideFirebaseAnalyticsInstanceProvider.get();
    }

    @Override
    public MobileServices getMobileServices() {
      return provideMobileServicesProvider.get();
    }

    @Override
    public ConfigRepository.MapType getMapType() {
      return provideMapTypeProvider.get();
    }

    /**
     * Gives the dialog the branding repository of this config level.
     */
    @Override
    public void inject(SupportMenuBottomSheetDialog supportMenuBottomSheetDialog) {
      injectSupportMenuBottomSheetDialog(supportMenuBottomSheetDialog);
    }

    /**
     * Builds a new session level for each call, with fresh caches of session repository, sign-in
     * interactor and data repositories. Both modules must be non-null, or construction fails with
     * NullPointerException.
     */
    @Override
    public SessionComponent plusSessionComponent(SessionModule sessionModule, SessionDomainModule sessionDomainModule) {
      return new SessionComponentImpl(sessionModule, sessionDomainModule);
    }

    /**
     * Stores the cached branding repository in the dialog and returns the dialog.
     */
    private SupportMenuBottomSheetDialog injectSupportMenuBottomSheetDialog(SupportMenuBottomSheetDialog instance) {
      SupportMenuBottomSheetDialog_MembersInjector.injectMBrandingDataRepository(
          instance, provideBrandingDataRepositoryProvider.get());
      return instance;
    }

    /**
     * Session level nested in a config level. It reads config and application providers through
     * the enclosing instances, and its own DoubleCheck providers cache one object per session
     * component.
     */
    private final class SessionComponentImpl implements SessionComponent {
      private Provider<SessionRepository> provideSessionRepositoryProvider;

      private Provider<SmsSignInInteractor> provideSignInInteractorProvider;

      private Provider<BankCardsRepository> provideBankCardsRepositoryProvider;

      /**
       * Plain factory without DoubleCheck, so this level does not cache it. The bank card
       * operations interactor and the registration presenter receive this provider itself.
       */
      private SessionModule_ProvideAttachBankCardUseCaseFactory provideAttachBankCardUseCaseProvider;

      private Provider<BankCardOperationsInteractor> provideBankCardOperationsInteractorProvider;

      /**
       * Unwrapped factory handed to the login screen's presenter factory; getLoginInteractor
       * builds its own instance without using this field.
       */
      private LoginInteractor_Factory loginInteractorProvider;

      private Provider<PlacesRepository> providePlacesRepositoryProvider;

      private Provider<ZonesRepository> provideZonesRepositoryProvider;

      private Provider<CarsRepository> provideCarsRepositoryProvider;

      private Provider<FuelStationRepository> provideFuelStationRepositoryProvider;

      /**
       * Unwrapped factory shared with the order-complete presenter; getRateAppInteractor builds
       * its instance directly instead.
       */
      private RateAppInteractor_Factory rateAppInteractorProvider;

      private Provider<OrdersRepository> provideOrdersRepositoryProvider;

      /**
       * Stored after its null check in initialize; the sign-in interactor factory captures the
       * module as well.
       */
      private SessionDomainModule sessionDomainModule;

      /**
       * Also read later by getAttachBankCardUseCase, which calls the module's provide method
       * directly.
       */
      private SessionModule sessionModule;

      private SessionComponentImpl(SessionModule sessionModule, SessionDomainModule sessionDomainModule) {
        initialize(sessionModule, sessionDomainModule);
      }

      /**
       * Builds a new interactor with new email and phone validators on every call, so each SMS
       * login presenter gets its own.
       */
      private LoginInteractor getLoginInteractor() {
        return LoginInteractor_Factory.newLoginInteractor(ValidateEmailFormatUseCase_Factory.newValidateEmailFormatUseCase(), ValidatePhoneFormatUseCase_Factory.newValidatePhoneFormatUseCase());
      }

      /**
       * Creates a new interactor per call from cached session, backend, location and settings
       * objects. For example, a refueling presenter and a map presenter each receive a separate
       * interactor over one shared SessionRepository.
       */
      private CarBookingInteractor getCarBookingInteractor() {
        return new CarBookingInteractor(
            provideSessionRepositoryProvider.get(),
            provideBackendServiceProvider.get(),
            provideLocationServiceProvider.get(),
            provideUserSettingsRepositoryProvider.get());
      }

      /**
       * New use case per call, built on the cached session repository and backend; the bank cards
       * and map presenters each get their own.
       */
      private PayDebtUseCase getPayDebtUseCase() {
        return new PayDebtUseCase(
            provideSessionRepositoryProvider.get(),
            provideBackendServiceProvider.get());
      }

      /**
       * Not cached: each voucher presenter receives a fresh use case. Note the factory takes the
       * backend first and the session repository second.
       */
      private ActivateVoucherUseCase getActivateVoucherUseCase() {
        return ActivateVoucherUseCase_Factory.newActivateVoucherUseCase(provideBackendServiceProvider.get(), provideSessionRepositoryProvider.get());
      }

      /**
       * Fresh interactor per call over the shared settings repository.
       */
      private RateAppInteractor getRateAppInteractor() {
        return RateAppInteractor_Factory.newRateAppInteractor(provideUserSettingsRepositoryProvider.get());
      }

      /**
       * Combines a new password validator with cached backend, settings and analytics objects;
       * called once per personal data presenter.
       */
      private ChangePasswordInteractor getChangePasswordInteractor() {
        return ChangePasswordInteractor_Factory.newChangePasswordInteractor(
            ValidateNewPasswordUseCase_Factory.newValidateNewPasswordUseCase(),
            provideBackendServiceProvider.get(),
            provideUserSettingsRepositoryProvider.get(),
            provideAnalyticAggregatorProvider.get());
      }

      /**
       * Calls the module method directly with the current instances, producing a new use case per
       * call. It has the same inputs as provideAttachBankCardUseCaseProvider, but nothing is
       * cached.
       */
      private AttachBankCardUseCase getAttachBankCardUseCase() {
        return SessionModule_ProvideAttachBankCardUseCaseFactory.proxyProvideAttachBankCardUseCase(
            sessionModule,
            provideBackendServiceProvider.get(),
            provideAnalyticAggregatorProvider.get(),
            provideSessionRepositoryProvider.get(),
            provideBankCardsRepositoryProvider.get(),
            provideLocationServiceProvider.get());
      }

      /**
       * Checks both modules, then wires providers in order. The session repository comes first
       * because sign-in, bank card attachment and bank card operations capture it, and bank cards
       * come before attachment and operations.
       */
      @SuppressWarnings("unchecked")
      private void initialize(final SessionModule sessionModule, final SessionDomainModule sessionDomainModule) {
        // A null module throws NullPointerException here, before any provider is assigned.
        this.sessionDomainModule = Preconditions.checkNotNull(sessionDomainModule);
        this.sessionModule = Preconditions.checkNotNull(sessionModule);
        // Created from the network executor, backend, settings, push service and analytics
        // providers of the outer levels. Every session presenter and use case shares this one
        // cached instance.
        this.provideSessionRepositoryProvider =
            DoubleCheck.provider(
                SessionModule_ProvideSessionRepositoryFactory.create(
                    sessionModule,
                    provideNetworkExecutorProvider,
                    provideBackendServiceProvider,
                    provideUserSettingsRepositoryProvider,
                    providePushServiceProvider,
                    provideAnalyticAggregatorProvider));

        // Cached sign-in interactor; the SMS login, SMS verification and loading presenters get
        // the same object.
        this.provideSignInInteractorProvider =
            DoubleCheck.provider(
                SessionDomainModule_ProvideSignInInteractorFactory.create(
                    sessionDomainModule,
                    provideBackendServiceProvider,
                    provideSessionRepositoryProvider,
                    provideUserSettingsRepositoryProvider,
                    provideAnalyticAggregatorProvider));

        // Cached bank card repository over the backend; it must precede the attachment and
        // operations factories, which capture it.
        this.provideBankCardsRepositoryProvider =
            DoubleCheck.provider(
                SessionModule_ProvideBankCardsRepositoryFactory.create(
                    sessionModule, provideBackendServiceProvider));

        // Left uncached on purpose of wiring: only the provider object is shared, and its caching
        // behaviour is that of the plain factory.
        this.provideAttachBankCardUseCaseProvider =
            SessionModule_ProvideAttachBankCardUseCaseFactory.create(
                sessionModule,
                provideBackendServiceProvider,
                provideAnalyticAggregatorProvider,
                provideSessionRepositoryProvider,
                provideBankCardsRepositoryProvider,
                provideLocationServiceProvider);

        // Cached interactor that receives the bank card repository, the attach-card use case
        // provider and the session repository; all three must already be assigned.
        this.provideBankCardOperationsInteractorProvider =
            DoubleCheck.provider(
                SessionModule_ProvideBankCardOperationsInteractorFactory.create(
                    sessionModule,
                    provideBankCardsRepositoryProvider,
                    provideAttachBankCardUseCaseProvider,
                    provideSessionRepositoryProvider));

        // Plain factory with fresh validator factories; LoginComponentImpl passes it on to its
        // presenter factory.
        this.loginInteractorProvider =
            LoginInteractor_Factory.create(
                ValidateEmailFormatUseCase_Factory.create(), ValidatePhoneFormatUseCase_Factory.create());

        // Places, zones, cars, fuel stations and orders each get a cached repository built from
        // the module and the shared backend service.
        this.providePlacesRepositoryProvider =
            DoubleCheck.provider(
                SessionModule_ProvidePlacesRepositoryFactory.create(
                    sessionModule, provideBackendServiceProvider));

        this.provideZonesRepositoryProvider =
            DoubleCheck.provider(
                SessionModule_ProvideZonesRepositoryFactory.create(
                    sessionModule, provideBackendServiceProvider));

        this.provideCarsRepositoryProvider =
            DoubleCheck.provider(
                SessionModule_ProvideCarsRepositoryFactory.create(
                    sessionModule, provideBackendServiceProvider));

        this.provideFuelStationRepositoryProvider =
            DoubleCheck.provider(
                SessionModule_ProvideFuelStationRepositoryFactory.create(
                    sessionModule, provideBackendServiceProvider));

        // Uncached factory over the settings provider, used by the order-complete level.
        this.rateAppInteractorProvider =
            RateAppInteractor_Factory.create(provideUserSettingsRepositoryProvider);

        // Cached order repository, consumed by the trips and order details levels.
        this.provideOrdersRepositoryProvider =
            DoubleCheck.provider(
                SessionModule_ProvideOrdersRepositoryFactory.create(
                    sessionModule, provideBackendServiceProvider));
      }

      /**
       * Returns a new presenter on every call rather than a component, built with the shared
       * settings repository.
       */
      @Override
      public LocationFragmentPresenter plusLocationComponent() {
        return new LocationFragmentPresenter(provideUserSettingsRepositoryProvider.get());
      }

      /**
       * New presenter per call: a fresh LoginInteractor plus the cached sign-in interactor and
       * branding repository.
       */
      @Override
      public SmsLoginPresenter getSignInPresenter() {
        return new SmsLoginPresenter(
            getLoginInteractor(),
            provideSignInInteractorProvider.get(),
            provideBrandingDataRepositoryProvider.get());
      }

      /**
       * New presenter per call that shares the sign-in interactor with the SMS login presenter, so
       * both screens work on the same interactor state.
       */
      @Override
      public SmsVerificationPresenter getSmsVerificationPresenter() {
        return new SmsVerificationPresenter(
            provideSignInInteractorProvider.get(),
            provideConfigRepositoryProvider.get(),
            provideUserSettingsRepositoryProvider.get());
      }

      /**
       * Cached session repository of this level, the same object given to presenters and messaging
       * services.
       */
      @Override
      public online.lanvavex.app.data.repository.SessionRepository getSessionRepository() {
        return provideSessionRepositoryProvider.get();
      }

      /**
       * Returns the config level's cached repository, so session and config callers see one
       * instance.
       */
      @Override
      public ConfigRepository getConfigRepository() {
        return provideConfigRepositoryProvider.get();
      }

      /**
       * New presenter each call, with a new CarBookingInteractor from getCarBookingInteractor.
       */
      @Override
      public RefuelingPresenter getRefuelingPresenter() {
        return new RefuelingPresenter(
            provideSessionRepositoryProvider.get(),
            provideBrandingDataRepositoryProvider.get(),
            getCarBookingInteractor());
      }

      /**
       * New presenter per call; the bank card operations interactor is cached, while the debt use
       * case is new each time.
       */
      @Override
      public BankCardsPresenter getBankCardsPresenter() {
        return new BankCardsPresenter(
            provideSessionRepositoryProvider.get(),
            provideBankCardOperationsInteractorProvider.get(),
            getPayDebtUseCase(),
            provideConfigRepositoryProvider.get());
      }

      /**
       * Builds the presenter through its factory's static method with a fresh activation use case.
       */
      @Override
      public VoucherPresenter getVoucherPresenter() {
        return VoucherPresenter_Factory.newVoucherPresenter(getActivateVoucherUseCase());
      }

      /**
       * New presenter wrapping a new RateAppInteractor.
       */
      @Override
      public RateAppPresenter getRateAppPresenter() {
        return new RateAppPresenter(getRateAppInteractor());
      }

      /**
       * New presenter per call. getLogoutUseCase and getChangePasswordInteractor run during
       * construction, so each presenter holds its own logout and password objects.
       */
      @Override
      public PersonalDataPresenterLK getPersonalDataPresenterLK() {
        return PersonalDataPresenterLK_Factory.newPersonalDataPresenterLK(
            provideSessionRepositoryProvider.get(),
            provideBrandingDataRepositoryProvider.get(),
            provideConfigRepositoryProvider.get(),
            getChangePasswordInteractor(),
            provideAnalyticAggregatorProvider.get(),
            getLogoutUseCase());
      }

      /**
       * New presenter per call over the cached session and branding repositories.
       */
      @Override
      public PromoPresenter getPromoPresenter() {
        return PromoPresenter_Factory.newPromoPresenter(
            provideSessionRepositoryProvider.get(),
            provideBrandingDataRepositoryProvider.get());
      }

      /**
       * Public and also used internally by the personal data and map presenters. Each call returns
       * a new use case over the five cached collaborators.
       */
      @Override
      public LogoutUseCase getLogoutUseCase() {
        return new LogoutUseCase(
            provideSessionRepositoryProvider.get(),
            provideBackendServiceProvider.get(),
            provideUserSettingsRepositoryProvider.get(),
            provideBrandingDataRepositoryProvider.get(),
            providePushServiceProvider.get());
      }

      /**
       * New presenter per call; it is the only session presenter here that receives the
       * application Context directly.
       */
      @Override
      public RateSelectPresenter getRateSelectPresenter() {
        return RateSelectPresenter_Factory.newRateSelectPresenter(
            provideBackendServiceProvider.get(),
            provideBrandingDataRepositoryProvider.get(),
            provideLocationServiceProvider.get(),
            provideContextProvider.get());
      }

      /**
       * New presenter each call over the cached session repository.
       */
      @Override
      public ProfilePresenter getProfilePresenter() {
        return new ProfilePresenter(provideSessionRepositoryProvider.get());
      }

      /**
       * Sets the push service and session repository on a messaging service created outside the
       * graph.
       */
      @Override
      public void inject(LanvavexFirebaseMessagingService lanvavexFirebaseMessagingService) {
        injectLanvavexFirebaseMessagingService(lanvavexFirebaseMessagingService);
      }

      @Override
      public void inject(LanvavexHuaweiPushService lanvavexHuaweiPushService) {
        injectLanvavexHuaweiPushService(lanvavexHuaweiPushService);
      }

      /**
       * Each plus method below returns a new child level bound to this session. Caches inside a
       * child last as long as that child object.
       */
      @Override
      public LoadingComponent plusLoadingComponent(LoadingModule loadingModule) {
        return new LoadingComponentImpl(loadingModule);
      }

      @Override
      public LoginComponent plusLoginComponent(LoginModule loginModule) {
        return new LoginComponentImpl(loginModule);
      }

      @Override
      public RegistrationComponent plusRegistrationComponent(RegistrationModule registrationModule) {
        return new RegistrationComponentImpl(registrationModule);
      }

      @Override
      public MapComponent plusMapComponent(MapModule mapModule) {
        return new MapComponentImpl(mapModule);
      }

      @Override
      public RegionSelectionComponent plusRegionSelectionComponent(RegionSelectionModule regionSelectionModule) {
        return new RegionSelectionComponentImpl(regionSelectionModule);
      }

      @Override
      public OrderCompleteComponent plusOrderCompleteComponent(OrderCompleteModule orderCompleteModule) {
        return new OrderCompleteComponentImpl(orderCompleteModule);
      }

      @Override
      public MyTripsComponent plusMyTripsComponent(MyTripsModule myTripsModule) {
        return new MyTripsComponentImpl(myTripsModule);
      }

      @Override
      public OrderDetailsComponent plusOrderDetailsComponent(OrderDetailsModule orderDetailsModule) {
        return new OrderDetailsComponentImpl(orderDetailsModule);
      }

      @Override
      public CarReportComponent plusCarReportComponent(CarReportModule carReportModule) {
        return new CarReportComponentImpl(carReportModule);
      }

      /**
       * Sets the push service first and the session repository second, then returns the same
       * instance.
       */
      private LanvavexFirebaseMessagingService injectLanvavexFirebaseMessagingService(
          LanvavexFirebaseMessagingService instance) {
        LanvavexFirebaseMessagingService_MembersInjector.injectPushService(
            instance, providePushServiceProvider.get());
        LanvavexFirebaseMessagingService_MembersInjector.injectSessionRepository(
            instance, provideSessionRepositoryProvider.get());
        return instance;
      }

      /**
       * Same two fields as the Firebase variant: the shared push service and session repository of
       * this level.
       */
      private LanvavexHuaweiPushService injectLanvavexHuaweiPushService(LanvavexHuaweiPushService instance) {
        LanvavexHuaweiPushService_MembersInjector.injectPushService(
            instance, providePushServiceProvider.get());
        LanvavexHuaweiPushService_MembersInjector.injectSessionRepository(
            instance, provideSessionRepositoryProvider.get());
        return instance;
      }

      /**
       * Accepts the strategy but sets nothing; the body is empty, as is the next overload.
       */
      @Override
      public void inject(AttachBankCardUseCase.CheckHasBankCardStrategy checkHasBankCardStrategy) {
      }

      @Override
      public void inject(AttachBankCardUseCase.CheckNewBankCardAddedStrategy checkNewBankCardAddedStrategy) {
      }

      /**
       * Loading screen level. It caches nothing, so every presenter request rebuilds the
       * presenter.
       */
      private final class LoadingComponentImpl implements LoadingComponent {
        private LoadingModule loadingModule;

        private LoadingComponentImpl(LoadingModule loadingModule) {
          initialize(loadingModule);
        }

        /**
         * Fresh update-check use case per call over the cached config repository.
         */
        private CheckForAppUpdateUseCase getCheckForAppUpdateUseCase() {
          return CheckForAppUpdateUseCase_Factory.newCheckForAppUpdateUseCase(provideConfigRepositoryProvider.get());
        }

        @SuppressWarnings("unchecked")
        private void initialize(final LoadingModule loadingModule) {
          // Only stores the module after the null check; no providers are created at this level.
          this.loadingModule = Preconditions.checkNotNull(loadingModule);
        }

        /**
         * Calls the module's provide method directly with eleven collaborators, so each call
         * yields a new presenter. Only the update-check use case among the inputs is also new; the
         * rest are cached.
         */
        @Override
        public LoadingPresenter getLoadingPresenter() {
          return LoadingModule_ProvideLoadingPresenterFactory.proxyProvideLoadingPresenter(
              loadingModule,
              provideConfigRepositoryProvider.get(),
              provideUserSettingsRepositoryProvider.get(),
              provideSessionRepositoryProvider.get(),
              getCheckForAppUpdateUseCase(),
              provideAnalyticAggregatorProvider.get(),
              provideCarBluetoothControllerProvider.get(),
              provideBrandingDataRepositoryProvider.get(),
              provideSignInInteractorProvider.get(),
              providePushServiceProvider.get(),
              provideMindboxPushServiceProvider.get());
        }
      }

      /**
       * Login screen level, which caches one PasswordLoginPresenter per login component.
       */
      private final class LoginComponentImpl implements LoginComponent {
        private LoginUseCase_Factory loginUseCaseProvider;

        private Provider<PasswordLoginPresenter> provideLoginPresenterProvider;

        private LoginModule loginModule;

        private LoginComponentImpl(LoginModule loginModule) {
          initialize(loginModule);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final LoginModule loginModule) {
          this.loginModule = Preconditions.checkNotNull(loginModule);
          // Uncached login use case factory over the session repository and a fresh validation
          // factory; it must be assigned before the presenter factory captures it.
          this.loginUseCaseProvider =
              LoginUseCase_Factory.create(
                  provideSessionRepositoryProvider, ValidateLoginInputUseCase_Factory.create());

          // Cached presenter whose factory receives providers, not instances, including the
          // session level's uncached loginInteractorProvider.
          this.provideLoginPresenterProvider =
              DoubleCheck.provider(
                  LoginModule_ProvideLoginPresenterFactory.create(
                      loginModule,
                      provideUserSettingsRepositoryProvider,
                      provideBrandingDataRepositoryProvider,
                      loginUseCaseProvider,
                      loginInteractorProvider,
                      provideCarBluetoothControllerProvider,
                      provideAnalyticAggregatorProvider));
        }

        /**
         * Returns the same presenter for every call on this login component; a new login component
         * gives a new presenter.
         */
        @Override
        public PasswordLoginPresenter getLoginPresenter() {
          return provideLoginPresenterProvider.get();
        }
      }

      /**
       * Registration screen level caching one RegistrationPresenter per component object.
       */
      private final class RegistrationComponentImpl implements RegistrationComponent {
        private RegisterUserUseCase_Factory registerUserUseCaseProvider;

        private UnfinishedRegistrationUseCase_Factory unfinishedRegistrationUseCaseProvider;

        private Provider<RegistrationPresenter> provideRegistrationPresenterProvider;

        private RegistrationModule registrationModule;

        private RegistrationComponentImpl(RegistrationModule registrationModule) {
          initialize(registrationModule);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final RegistrationModule registrationModule) {
          this.registrationModule = Preconditions.checkNotNull(registrationModule);
          // Uncached factory combining session repository, backend and settings providers; it must
          // precede the presenter factory.
          this.registerUserUseCaseProvider =
              RegisterUserUseCase_Factory.create(
                  provideSessionRepositoryProvider,
                  provideBackendServiceProvider,
                  provideUserSettingsRepositoryProvider);

          // Uncached factory with the backend and new email and phone validator factories.
          this.unfinishedRegistrationUseCaseProvider =
              UnfinishedRegistrationUseCase_Factory.create(
                  provideBackendServiceProvider,
                  ValidateEmailFormatUseCase_Factory.create(),
                  ValidatePhoneFormatUseCase_Factory.create());

          // Cached presenter built from the two use case factories above, a fresh input validation
          // factory and the session level's attach-card provider. Both use case fields must be
          // assigned first.
          this.provideRegistrationPresenterProvider =
              DoubleCheck.provider(
                  RegistrationModule_ProvideRegistrationPresenterFactory.create(
                      registrationModule,
                      provideUserSettingsRepositoryProvider,
                      provideBrandingDataRepositoryProvider,
                      ValidateRegistrationInputUseCase_Factory.create(),
                      registerUserUseCaseProvider,
                      provideAttachBankCardUseCaseProvider,
                      provideAnalyticAggregatorProvider,
                      unfinishedRegistrationUseCaseProvider));
        }

        @Override
        public RegistrationPresenter getRegistrationPresenter() {
          return provideRegistrationPresenterProvider.get();
        }
      }

      /**
       * Map screen level. Like the loading level, it stores only the module and rebuilds the
       * presenter on each request.
       */
      private final class MapComponentImpl implements MapComponent {
        private MapModule mapModule;

        private MapComponentImpl(MapModule mapModule) {
          initialize(mapModule);
        }

        /**
         * New penalty check per call, over the cached session repository.
         */
        private CheckPenaltyUseCase getCheckPenaltyUseCase() {
          return new CheckPenaltyUseCase(provideSessionRepositoryProvider.get());
        }

        @SuppressWarnings("unchecked")
        private void initialize(final MapModule mapModule) {
          this.mapModule = Preconditions.checkNotNull(mapModule);
        }

        /**
         * Assembles the presenter from 21 collaborators by calling the module method directly, so
         * nothing here is cached. Attach-card, penalty, booking, debt and logout objects are new
         * per call, and the scheduler is requested from the module each time.
         */
        @Override
        public MapPresenter getMapPresenter() {
          return MapModule_ProvideMapPresenterFactory.proxyProvideMapPresenter(
              mapModule,
              provideConfigRepositoryProvider.get(),
              provideSessionRepositoryProvider.get(),
              provideUserSettingsRepositoryProvider.get(),
              provideBrandingDataRepositoryProvider.get(),
              getAttachBankCardUseCase(),
              getCheckPenaltyUseCase(),
              getCarBookingInteractor(),
              provideAnalyticAggregatorProvider.get(),
              provideNetworkConnectivityServiceProvider.get(),
              MapModule_ProvideSchedulerFactory.proxyProvideScheduler(mapModule),
              providePlacesRepositoryProvider.get(),
              provideZonesRepositoryProvider.get(),
              provideCarsRepositoryProvider.get(),
              provideFuelStationRepositoryProvider.get(),
              getPayDebtUseCase(),
              provideCarBluetoothControllerProvider.get(),
              getLogoutUseCase(),
              provideMapServiceProvider.get(),
              provideLocationServiceProvider.get(),
              provideFeaturesManagerProvider.get(),
              provideBackendServiceProvider.get());
        }
      }

      /**
       * Region selection level with one cached RegionSelectionPresenter per component.
       */
      private final class RegionSelectionComponentImpl implements RegionSelectionComponent {
        private Provider<RegionSelectionPresenter> provideRegistrationPresenterProvider;

        private RegionSelectionModule regionSelectionModule;

        private RegionSelectionComponentImpl(RegionSelectionModule regionSelectionModule) {
          initialize(regionSelectionModule);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final RegionSelectionModule regionSelectionModule) {
          this.regionSelectionModule = Preconditions.checkNotNull(regionSelectionModule);
          // Cached presenter built from the module and the shared settings repository provider.
          this.provideRegistrationPresenterProvider =
              DoubleCheck.provider(
                  RegionSelectionModule_ProvideRegistrationPresenterFactory.create(
                      regionSelectionModule, provideUserSettingsRepositoryProvider));
        }

        @Override
        public RegionSelectionPresenter getRegionSelectionPresenter() {
          return provideRegistrationPresenterProvider.get();
        }
      }

      /**
       * Order completion level with one cached presenter per component.
       */
      private final class OrderCompleteComponentImpl implements OrderCompleteComponent {
        private Provider<OrderCompletePresenter> provideOrderCompletePresenterProvider;

        private OrderCompleteModule orderCompleteModule;

        private OrderCompleteComponentImpl(OrderCompleteModule orderCompleteModule) {
          initialize(orderCompleteModule);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final OrderCompleteModule orderCompleteModule) {
          this.orderCompleteModule = Preconditions.checkNotNull(orderCompleteModule);
          // The presenter factory gets the uncached rate-app factory from the session level,
          // together with cached session, branding and config providers.
          this.provideOrderCompletePresenterProvider =
              DoubleCheck.provider(
                  OrderCompleteModule_ProvideOrderCompletePresenterFactory.create(
                      orderCompleteModule,
                      provideSessionRepositoryProvider,
                      provideBrandingDataRepositoryProvider,
                      rateAppInteractorProvider,
                      provideConfigRepositoryProvider));
        }

        @Override
        public OrderCompletePresenter getOrderCompletePresenter() {
          return provideOrderCompletePresenterProvider.get();
        }
      }

      /**
       * Trips level; the field below holds one cached MyTripsPresenter.
       */
      private final class MyTripsComponentImpl implements MyTripsComponent {
        private Provider<MyTripsPresenter> provideRegistrationPresenterProvider;

        private MyTripsModule myTripsModule;

        private MyTripsComponentImpl(MyTripsModule myTripsModule) {
          initialize(myTripsModule);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final MyTripsModule myTripsModule) {
          this.myTripsModule = Preconditions.checkNotNull(myTripsModule);
          // Cached presenter over the session level's orders repository and the branding
          // repository.
          this.provideRegistrationPresenterProvider =
              DoubleCheck.provider(
                  MyTripsModule_ProvideRegistrationPresenterFactory.create(
                      myTripsModule, provideOrdersRepositoryProvider, provideBrandingDataRepositoryProvider));
        }

        @Override
        public MyTripsPresenter getMyTripsPresenter() {
          return provideRegistrationPresenterProvider.get();
        }
      }

      /**
       * Order details level with one cached presenter per component.
       */
      private final class OrderDetailsComponentImpl implements OrderDetailsComponent {
        private Provider<OrderDetailsPresenter> provideOrderDetailsPresenterProvider;

        private OrderDetailsModule orderDetailsModule;

        private OrderDetailsComponentImpl(OrderDetailsModule orderDetailsModule) {
          initialize(orderDetailsModule);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final OrderDetailsModule orderDetailsModule) {
          this.orderDetailsModule = Preconditions.checkNotNull(orderDetailsModule);
          // Combines the application-level map service with the session orders repository.
          this.provideOrderDetailsPresenterProvider =
              DoubleCheck.provider(
                  OrderDetailsModule_ProvideOrderDetailsPresenterFactory.create(
                      orderDetailsModule, provideMapServiceProvider, provideOrdersRepositoryProvider));
        }

        @Override
        public OrderDetailsPresenter getOrderDetailsPresenter() {
          return provideOrderDetailsPresenterProvider.get();
        }
      }

      /**
       * Car report level with one cached presenter per component.
       */
      private final class CarReportComponentImpl implements CarReportComponent {
        private Provider<CarReportPresenter> provideCarProblemsPresenterProvider;

        private CarReportModule carReportModule;

        private CarReportComponentImpl(CarReportModule carReportModule) {
          initialize(carReportModule);
        }

        @SuppressWarnings("unchecked")
        private void initialize(final CarReportModule carReportModule) {
          this.carReportModule = Preconditions.checkNotNull(carReportModule);
          // The presenter factory receives only the module, with no providers from outer levels.
          this.provideCarProblemsPresenterProvider =
              DoubleCheck.provider(
                  CarReportModule_ProvideCarProblemsPresenterFactory.create(
                      carReportModule));
        }

        @Override
        public CarReportPresenter getCarReportPresenter() {
          return provideCarProblemsPresenterProvider.get();
        }
      }
    }
  }

  /**
   * Collects the single required ApplicationModule before the component can be created.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {}

    /**
     * Throws IllegalStateException, naming the module class, when no module was set. Otherwise it
     * creates the component, whose constructor wires every application provider at once.
     */
    public ApplicationComponent build() {
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    /**
     * A null argument throws NullPointerException immediately; calling it again replaces the
     * earlier module, and it returns this for chaining.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}
