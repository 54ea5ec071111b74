/*
 * Turns SessionModule's attach-bank-card provider method into a Dagger Factory. The factory stores
 * the module and five Providers. Each get calls provideInstance, which resolves the REST API,
 * analytics, session repository, bank cards repository and location service in that order. It
 * passes them to proxyProvideAttachBankCardUseCase, where the module builds the use case and a
 * null result is rejected. Because the binding is unscoped, every get builds a fresh use case
 * together with its own single-thread executor.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.data.AnalyticAggregator;
import online.lanvavex.app.data.LocationService;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.BankCardsRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.AttachBankCardUseCase;

public final class SessionModule_ProvideAttachBankCardUseCaseFactory implements Factory<AttachBankCardUseCase> {
  private final SessionModule module;

  /**
   * Within one session component the session and bank cards repository Providers return the same
   * scoped objects on each call; only the use case and its executor are new per get.
   */
  private final Provider<RestApi> restApiProvider;

  private final Provider<AnalyticAggregator> analyticAggregatorProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<BankCardsRepository> bankCardsRepositoryProvider;

  private final Provider<LocationService> locationServiceProvider;

  public SessionModule_ProvideAttachBankCardUseCaseFactory(SessionModule module,
      Provider<RestApi> restApiProvider, Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BankCardsRepository> bankCardsRepositoryProvider,
      Provider<LocationService> locationServiceProvider) {
    this.module = module;
    this.restApiProvider = restApiProvider;
    this.analyticAggregatorProvider = analyticAggregatorProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.bankCardsRepositoryProvider = bankCardsRepositoryProvider;
    this.locationServiceProvider = locationServiceProvider;
  }

  @Override
  public AttachBankCardUseCase get() {
    // Nothing is cached, so calling get twice yields two use cases and two executors.
    return provideInstance(module, restApiProvider, analyticAggregatorProvider, sessionRepositoryProvider, bankCardsRepositoryProvider, locationServiceProvider);
  }

  public static AttachBankCardUseCase provideInstance(SessionModule module,
      Provider<RestApi> restApiProvider, Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BankCardsRepository> bankCardsRepositoryProvider,
      Provider<LocationService> locationServiceProvider) {
    // If any provider throws, the ones after it are skipped and no executor is created, because
    // the module method never runs.
    return proxyProvideAttachBankCardUseCase(module, restApiProvider.get(), analyticAggregatorProvider.get(), sessionRepositoryProvider.get(), bankCardsRepositoryProvider.get(), locationServiceProvider.get());
  }

  public static SessionModule_ProvideAttachBankCardUseCaseFactory create(SessionModule module,
      Provider<RestApi> restApiProvider, Provider<AnalyticAggregator> analyticAggregatorProvider,
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BankCardsRepository> bankCardsRepositoryProvider,
      Provider<LocationService> locationServiceProvider) {
    // Only stores the arguments; no dependency is resolved until get.
    return new SessionModule_ProvideAttachBankCardUseCaseFactory(module, restApiProvider, analyticAggregatorProvider, sessionRepositoryProvider, bankCardsRepositoryProvider, locationServiceProvider);
  }

  public static AttachBankCardUseCase proxyProvideAttachBankCardUseCase(SessionModule instance,
      RestApi restApi, AnalyticAggregator analyticAggregator,
      SessionRepository sessionRepository, BankCardsRepository bankCardsRepository,
      LocationService locationService) {
    // A null result from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideAttachBankCardUseCase(restApi, analyticAggregator, sessionRepository, bankCardsRepository, locationService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
