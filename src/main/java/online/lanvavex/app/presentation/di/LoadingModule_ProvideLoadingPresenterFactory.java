/*
 * Implements Dagger's Factory for LoadingPresenter by holding the module and one Provider for each
 * constructor dependency. A call to get() passes them to provideInstance, which resolves every
 * Provider and hands the objects to proxyProvideLoadingPresenter; that method calls
 * LoadingModule.provideLoadingPresenter and rejects a null result. The factory keeps no presenter
 * of its own, so each get() fetches all ten dependencies again and asks the module for a new
 * presenter. The static methods offer other entry points: create builds a factory, provideInstance
 * works from providers, and the proxy works from objects that are already resolved.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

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

/**
 * Final and immutable: every field is set once in the constructor and only read afterwards.
 */
public final class LoadingModule_ProvideLoadingPresenterFactory implements Factory<LoadingPresenter> {
  /**
   * Not null-checked here; a null module fails only when get() calls through it.
   */
  private final LoadingModule module;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<CheckForAppUpdateUseCase> checkForAppUpdateUseCaseProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  private final Provider<CarBluetoothController> carBluetoothControllerProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  private final Provider<SmsSignInInteractor> smsSignInInteractorProvider;

  private final Provider<PushService> pushServiceProvider;

  /**
   * Holds the MindboxPushService provider, kept apart from the PushService provider above.
   */
  private final Provider<MindboxPushService> mindboxServiceProvider;

  /**
   * Only stores the providers, so no dependency is resolved until get() runs.
   */
  public LoadingModule_ProvideLoadingPresenterFactory(
      LoadingModule module,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<CheckForAppUpdateUseCase> checkForAppUpdateUseCaseProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<CarBluetoothController> carBluetoothControllerProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<SmsSignInInteractor> smsSignInInteractorProvider,
      Provider<PushService> pushServiceProvider,
      Provider<MindboxPushService> mindboxServiceProvider) {
    this.module = module;
    this.configRepositoryProvider = configRepositoryProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.checkForAppUpdateUseCaseProvider = checkForAppUpdateUseCaseProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
    this.carBluetoothControllerProvider = carBluetoothControllerProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
    this.smsSignInInteractorProvider = smsSignInInteractorProvider;
    this.pushServiceProvider = pushServiceProvider;
    this.mindboxServiceProvider = mindboxServiceProvider;
  }

  @Override
  public LoadingPresenter get() {
    // Delegates to the static path, so get() and outside callers of provideInstance build the
    // presenter the same way.
    return provideInstance(
        module,
        configRepositoryProvider,
        userSettingsRepositoryProvider,
        sessionRepositoryProvider,
        checkForAppUpdateUseCaseProvider,
        analyticAggregatorProvider,
        carBluetoothControllerProvider,
        brandingDataRepositoryProvider,
        smsSignInInteractorProvider,
        pushServiceProvider,
        mindboxServiceProvider);
  }

  /**
   * Static, so it needs no factory instance; the module and providers are passed in explicitly.
   */
  public static LoadingPresenter provideInstance(
      LoadingModule module,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<CheckForAppUpdateUseCase> checkForAppUpdateUseCaseProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<CarBluetoothController> carBluetoothControllerProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<SmsSignInInteractor> smsSignInInteractorProvider,
      Provider<PushService> pushServiceProvider,
      Provider<MindboxPushService> mindboxServiceProvider) {
    // The get() calls are evaluated left to right, so dependencies resolve in constructor order;
    // if one provider throws, those after it are never called and no presenter is built.
    return proxyProvideLoadingPresenter(
        module,
        configRepositoryProvider.get(),
        userSettingsRepositoryProvider.get(),
        sessionRepositoryProvider.get(),
        checkForAppUpdateUseCaseProvider.get(),
        analyticAggregatorProvider.get(),
        carBluetoothControllerProvider.get(),
        brandingDataRepositoryProvider.get(),
        smsSignInInteractorProvider.get(),
        pushServiceProvider.get(),
        mindboxServiceProvider.get());
  }

  /**
   * Equivalent to the public constructor, taking the same eleven arguments in the same order.
   */
  public static LoadingModule_ProvideLoadingPresenterFactory create(
      LoadingModule module,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<CheckForAppUpdateUseCase> checkForAppUpdateUseCaseProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<CarBluetoothController> carBluetoothControllerProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<SmsSignInInteractor> smsSignInInteractorProvider,
      Provider<PushService> pushServiceProvider,
      Provider<MindboxPushService> mindboxServiceProvider) {
    return new LoadingModule_ProvideLoadingPresenterFactory(
        module,
        configRepositoryProvider,
        userSettingsRepositoryProvider,
        sessionRepositoryProvider,
        checkForAppUpdateUseCaseProvider,
        analyticAggregatorProvider,
        carBluetoothControllerProvider,
        brandingDataRepositoryProvider,
        smsSignInInteractorProvider,
        pushServiceProvider,
        mindboxServiceProvider);
  }

  /**
   * Takes dependencies that are already resolved, so a caller holding instances rather than
   * providers can build the presenter without wrapping them.
   */
  public static LoadingPresenter proxyProvideLoadingPresenter(
      LoadingModule instance,
      ConfigRepository configRepository,
      UserSettingsRepository userSettingsRepository,
      SessionRepository sessionRepository,
      CheckForAppUpdateUseCase checkForAppUpdateUseCase,
      AnalyticAggregator analyticAggregator,
      CarBluetoothController carBluetoothController,
      BrandingDataRepository brandingDataRepository,
      SmsSignInInteractor smsSignInInteractor,
      PushService pushService,
      MindboxPushService mindboxPushService) {
    // checkNotNull throws NullPointerException with this message if provideLoadingPresenter
    // returns null, so get() never yields null.
    return Preconditions.checkNotNull(
        instance.provideLoadingPresenter(
            configRepository,
            userSettingsRepository,
            sessionRepository,
            checkForAppUpdateUseCase,
            analyticAggregator,
            carBluetoothController,
            brandingDataRepository,
            smsSignInInteractor,
            pushService,
            mindboxPushService),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
