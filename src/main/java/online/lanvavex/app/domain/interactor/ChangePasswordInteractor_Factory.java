/*
 * Dagger Factory for ChangePasswordInteractor, which has a package-private constructor. The four
 * providers are read in this order: validator, backend, user settings, analytics. A fresh
 * interactor is built from them on each get(). create wraps the providers in a factory, and
 * newChangePasswordInteractor builds the interactor from instances the caller already has.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class ChangePasswordInteractor_Factory implements Factory<ChangePasswordInteractor> {
  /**
   * Each get() takes a new validator from this provider, so validators are only shared if the
   * provider is scoped.
   */
  private final Provider<ValidateNewPasswordUseCase> validateNewPasswordUseCaseProvider;

  private final Provider<RestApi> backendServiceProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  public ChangePasswordInteractor_Factory(
      Provider<ValidateNewPasswordUseCase> validateNewPasswordUseCaseProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    this.validateNewPasswordUseCaseProvider = validateNewPasswordUseCaseProvider;
    this.backendServiceProvider = backendServiceProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
  }

  /**
   * Delegates to provideInstance, so all providers are resolved at call time, not when the factory
   * is made.
   */
  @Override
  public ChangePasswordInteractor get() {
    return provideInstance(
        validateNewPasswordUseCaseProvider,
        backendServiceProvider,
        userSettingsRepositoryProvider,
        analyticAggregatorProvider);
  }

  /**
   * Static and reads every provider once per call. The argument order has to match
   * ChangePasswordInteractor's constructor.
   */
  public static ChangePasswordInteractor provideInstance(
      Provider<ValidateNewPasswordUseCase> validateNewPasswordUseCaseProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return new ChangePasswordInteractor(
        validateNewPasswordUseCaseProvider.get(),
        backendServiceProvider.get(),
        userSettingsRepositoryProvider.get(),
        analyticAggregatorProvider.get());
  }

  /**
   * Does not touch the providers; resolving them waits until get() is called.
   */
  public static ChangePasswordInteractor_Factory create(
      Provider<ValidateNewPasswordUseCase> validateNewPasswordUseCaseProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider) {
    return new ChangePasswordInteractor_Factory(
        validateNewPasswordUseCaseProvider,
        backendServiceProvider,
        userSettingsRepositoryProvider,
        analyticAggregatorProvider);
  }

  /**
   * Lets code in this package make the interactor without Dagger, using dependencies it already
   * has.
   */
  public static ChangePasswordInteractor newChangePasswordInteractor(
      ValidateNewPasswordUseCase validateNewPasswordUseCase, RestApi backendService,
      UserSettingsRepository userSettingsRepository, AnalyticAggregator analyticAggregator) {
    return new ChangePasswordInteractor(
        validateNewPasswordUseCase, backendService, userSettingsRepository, analyticAggregator);
  }
}
