/*
 * Dagger factory for PayDebtUseCase from a SessionRepository provider and a RestApi provider; each
 * get() resolves both and builds a new use case, while newPayDebtUseCase takes ready instances.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;

public final class PayDebtUseCase_Factory implements Factory<PayDebtUseCase> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RestApi> backendServiceProvider;

  public PayDebtUseCase_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> backendServiceProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.backendServiceProvider = backendServiceProvider;
  }

  @Override
  public PayDebtUseCase get() {
    return provideInstance(sessionRepositoryProvider, backendServiceProvider);
  }

  public static PayDebtUseCase provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> backendServiceProvider) {
    // Both providers are resolved on every call, so whether use cases share a repository and an
    // API depends on the providers' own scoping.
    return new PayDebtUseCase(sessionRepositoryProvider.get(), backendServiceProvider.get());
  }

  /**
   * create only stores the providers; nothing is resolved until get().
   */
  public static PayDebtUseCase_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> backendServiceProvider) {
    return new PayDebtUseCase_Factory(sessionRepositoryProvider, backendServiceProvider);
  }

  public static PayDebtUseCase newPayDebtUseCase(SessionRepository sessionRepository,
      RestApi backendService) {
    return new PayDebtUseCase(sessionRepository, backendService);
  }
}
