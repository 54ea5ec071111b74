/*
 * Dagger factory that builds RegisterUserUseCase from three providers: the session store, the REST
 * client and the user settings store. The providers are kept at construction and read only when an
 * instance is requested. Each get() therefore asks every provider again and returns a new use case
 * rather than a cached one, so any sharing of the underlying objects depends on how the providers
 * are scoped.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.data.repository.UserSettingsRepository;

public final class RegisterUserUseCase_Factory implements Factory<RegisterUserUseCase> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<RestApi> backendServiceProvider;

  private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;

  public RegisterUserUseCase_Factory(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.backendServiceProvider = backendServiceProvider;
    this.userSettingsRepositoryProvider = userSettingsRepositoryProvider;
  }

  @Override
  public RegisterUserUseCase get() {
    // Goes through the static helper so that instance and static callers build the use case the
    // same way.
    return provideInstance(sessionRepositoryProvider, backendServiceProvider, userSettingsRepositoryProvider);
  }

  public static RegisterUserUseCase provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    // Each provider is read once per call, in the order of the RegisterUserUseCase constructor's
    // parameters: session, REST client, settings.
    return new RegisterUserUseCase(sessionRepositoryProvider.get(), backendServiceProvider.get(), userSettingsRepositoryProvider.get());
  }

  /**
   * Only wraps the providers and reads none of them, so nothing is built until get() runs.
   */
  public static RegisterUserUseCase_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<RestApi> backendServiceProvider,
      Provider<UserSettingsRepository> userSettingsRepositoryProvider) {
    return new RegisterUserUseCase_Factory(sessionRepositoryProvider, backendServiceProvider, userSettingsRepositoryProvider);
  }

  /**
   * Builds straight from instances the caller already holds, without any provider lookup.
   */
  public static RegisterUserUseCase newRegisterUserUseCase(SessionRepository sessionRepository,
      RestApi backendService, UserSettingsRepository userSettingsRepository) {
    return new RegisterUserUseCase(sessionRepository, backendService, userSettingsRepository);
  }
}
