/*
 * Dagger Factory that makes a new ActivateVoucherUseCase on each get(). It takes one RestApi and
 * one SessionRepository from its providers at call time. Static helpers build either the factory
 * or the use case without going through get().
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;

public final class ActivateVoucherUseCase_Factory implements Factory<ActivateVoucherUseCase> {
  private final Provider<RestApi> restApiProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  public ActivateVoucherUseCase_Factory(
      Provider<RestApi> restApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.restApiProvider = restApiProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public ActivateVoucherUseCase get() {
    // The providers are read on every call, not when the factory is built, so what gets shared
    // depends on how those providers are scoped.
    return provideInstance(restApiProvider, sessionRepositoryProvider);
  }

  public static ActivateVoucherUseCase provideInstance(
      Provider<RestApi> restApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new ActivateVoucherUseCase(restApiProvider.get(), sessionRepositoryProvider.get());
  }

  public static ActivateVoucherUseCase_Factory create(
      Provider<RestApi> restApiProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new ActivateVoucherUseCase_Factory(restApiProvider, sessionRepositoryProvider);
  }

  /**
   * Skips the providers and uses instances the caller already has.
   */
  public static ActivateVoucherUseCase newActivateVoucherUseCase(RestApi backendService,
      SessionRepository sessionRepository) {
    return new ActivateVoucherUseCase(backendService, sessionRepository);
  }
}
