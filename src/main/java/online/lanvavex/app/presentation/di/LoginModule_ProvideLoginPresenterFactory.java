/*
 * Dagger Factory for PasswordLoginPresenter: it stores the module plus one Provider for each
 * dependency, and get() sends them through provideInstance, which resolves each Provider, and then
 * through proxyProvideLoginPresenter, which calls LoginModule.provideLoginPresenter and rejects
 * null. Nothing is cached here, so each get() yields a new presenter; the ActivityScope declared
 * on the module method takes effect only where a component wraps this factory.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.carBluetooth.CarBluetoothController;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;
import online.lanvavex.app.domain.interactor.LoginInteractor;
import online.lanvavex.app.domain.interactor.LoginUseCase;
import online.lanvavex.app.presentation.presenter.PasswordLoginPresenter;

public final class LoginModule_ProvideLoginPresenterFactory
    implements Factory<PasswordLoginPresenter> {
  /**
   * Not null-checked on construction; a null module fails only once get() calls through it.
   */
  private final LoginModule module;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  private final Provider<LoginUseCase> loginUseCaseProvider;

  private final Provider<LoginInteractor> loginInteractorProvider;

  private final Provider<CarBluetoothController> carBluetoothControllerProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  /**
   * Only stores the providers; none of them is called until get() runs.
   */
  public LoginModule_ProvideLoginPresenterFactory(
      LoginModule module,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<LoginUseCase> loginUseCaseProvider,
      Provider<LoginInteractor> loginInteractorProvider,
      Provider<CarBluetoothController> carBluetoothControllerProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    this.module = module;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
    this.loginUseCaseProvider = loginUseCaseProvider;
    this.loginInteractorProvider = loginInteractorProvider;
    this.carBluetoothControllerProvider = carBluetoothControllerProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
  }

  @Override
  public PasswordLoginPresenter get() {
    // Goes through the static method, so the instance path and the static path build the presenter
    // the same way.
    return provideInstance(
        module,
        userSettingsRepositoryProvider,
        brandingDataRepositoryProvider,
        loginUseCaseProvider,
        loginInteractorProvider,
        carBluetoothControllerProvider,
        analyticAggregatorProvider);
  }

  /**
   * Usable without a factory instance when the caller already has the module and the providers.
   */
  public static PasswordLoginPresenter provideInstance(
      LoginModule module,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<LoginUseCase> loginUseCaseProvider,
      Provider<LoginInteractor> loginInteractorProvider,
      Provider<CarBluetoothController> carBluetoothControllerProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    // Providers are called left to right in constructor order; if one throws, the later ones are
    // skipped and no presenter is built.
    return proxyProvideLoginPresenter(
        module,
        userSettingsRepositoryProvider.get(),
        brandingDataRepositoryProvider.get(),
        loginUseCaseProvider.get(),
        loginInteractorProvider.get(),
        carBluetoothControllerProvider.get(),
        analyticAggregatorProvider.get());
  }

  /**
   * Static equivalent of the constructor, with the same argument order.
   */
  public static LoginModule_ProvideLoginPresenterFactory create(
      LoginModule module,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<LoginUseCase> loginUseCaseProvider,
      Provider<LoginInteractor> loginInteractorProvider,
      Provider<CarBluetoothController> carBluetoothControllerProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return new LoginModule_ProvideLoginPresenterFactory(
        module,
        userSettingsRepositoryProvider,
        brandingDataRepositoryProvider,
        loginUseCaseProvider,
        loginInteractorProvider,
        carBluetoothControllerProvider,
        analyticAggregatorProvider);
  }

  /**
   * Entry point for callers that already hold resolved dependencies instead of providers.
   */
  public static PasswordLoginPresenter proxyProvideLoginPresenter(
      LoginModule instance,
      UserSettingsRepository userSettingsRepository,
      BrandingDataRepository brandingDataRepository,
      LoginUseCase loginUseCase,
      LoginInteractor loginInteractor,
      CarBluetoothController carBluetoothController,
      AnalyticAggregator analyticAggregator) {
    // A null from the module method triggers NullPointerException with this message, so get()
    // never returns null.
    return Preconditions.checkNotNull(
        instance.provideLoginPresenter(
            userSettingsRepository,
            brandingDataRepository,
            loginUseCase,
            loginInteractor,
            carBluetoothController,
            analyticAggregator),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
