/*
 * Dagger factory that builds PersonalDataPresenterLK from six providers, one per constructor
 * argument. create wraps the providers in a factory; get asks each provider for an instance at
 * call time and passes them in constructor order, so every get builds a new presenter from
 * whatever the providers return then. newPersonalDataPresenterLK builds directly from ready
 * instances. Being in the presenter's package lets both paths call its package-private
 * constructor.
 */
package online.lanvavex.app.presentation.presenter;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.repository.BrandingDataRepository;
import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.ChangePasswordInteractor;
import online.lanvavex.app.domain.interactor.LogoutUseCase;

public final class PersonalDataPresenterLK_Factory implements Factory<PersonalDataPresenterLK> {
  /**
   * Providers are held rather than their values, so each get receives dependencies according to
   * each provider's own scoping.
   */
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<BrandingDataRepository> brandingDataRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<ChangePasswordInteractor> changePasswordInteractorProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  private final Provider<LogoutUseCase> logoutUseCaseProvider;

  public PersonalDataPresenterLK_Factory(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<ChangePasswordInteractor> changePasswordInteractorProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.brandingDataRepositoryProvider = brandingDataRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.changePasswordInteractorProvider = changePasswordInteractorProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
    this.logoutUseCaseProvider = logoutUseCaseProvider;
  }

  /**
   * Delegates to provideInstance so both entry points build the presenter the same way.
   */
  @Override
  public PersonalDataPresenterLK get() {
    return provideInstance(
        sessionRepositoryProvider,
        brandingDataRepositoryProvider,
        configRepositoryProvider,
        changePasswordInteractorProvider,
        analyticAggregatorProvider,
        logoutUseCaseProvider);
  }

  /**
   * Resolves each provider once, in constructor order; if any provider throws, no presenter is
   * built.
   */
  public static PersonalDataPresenterLK provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<ChangePasswordInteractor> changePasswordInteractorProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider) {
    return new PersonalDataPresenterLK(
        sessionRepositoryProvider.get(),
        brandingDataRepositoryProvider.get(),
        configRepositoryProvider.get(),
        changePasswordInteractorProvider.get(),
        analyticAggregatorProvider.get(),
        logoutUseCaseProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get runs.
   */
  public static PersonalDataPresenterLK_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BrandingDataRepository> brandingDataRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<ChangePasswordInteractor> changePasswordInteractorProvider,
      Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider) {
    return new PersonalDataPresenterLK_Factory(
        sessionRepositoryProvider,
        brandingDataRepositoryProvider,
        configRepositoryProvider,
        changePasswordInteractorProvider,
        analyticAggregatorProvider,
        logoutUseCaseProvider);
  }

  /**
   * Builds without providers, for callers that already hold all six dependencies.
   */
  public static PersonalDataPresenterLK newPersonalDataPresenterLK(
      SessionRepository sessionRepository,
      BrandingDataRepository brandingDataRepository,
      ConfigRepository configRepository,
      ChangePasswordInteractor changePasswordInteractor,
      AnalyticAggregator analyticAggregator,
      LogoutUseCase logoutUseCase) {
    return new PersonalDataPresenterLK(
        sessionRepository,
        brandingDataRepository,
        configRepository,
        changePasswordInteractor,
        analyticAggregator,
        logoutUseCase);
  }
}
