/*
 * Dagger factory for LoginUseCase built from a SessionRepository provider and a
 * ValidateLoginInputUseCase provider. get() delegates to provideInstance, which resolves both
 * providers on every call, so each call yields a new use case; newLoginUseCase builds one from
 * ready instances.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.SessionRepository;

public final class LoginUseCase_Factory implements Factory<LoginUseCase> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<ValidateLoginInputUseCase> validateLoginInputUseCaseProvider;

  public LoginUseCase_Factory(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<ValidateLoginInputUseCase> validateLoginInputUseCaseProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.validateLoginInputUseCaseProvider = validateLoginInputUseCaseProvider;
  }

  @Override
  public LoginUseCase get() {
    return provideInstance(sessionRepositoryProvider, validateLoginInputUseCaseProvider);
  }

  public static LoginUseCase provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<ValidateLoginInputUseCase> validateLoginInputUseCaseProvider) {
    // Argument order follows the constructor: session repository first, validator second.
    return new LoginUseCase(sessionRepositoryProvider.get(), validateLoginInputUseCaseProvider.get());
  }

  /**
   * create only wraps the providers; nothing is resolved until get() is called.
   */
  public static LoginUseCase_Factory create(Provider<SessionRepository> sessionRepositoryProvider,
      Provider<ValidateLoginInputUseCase> validateLoginInputUseCaseProvider) {
    return new LoginUseCase_Factory(sessionRepositoryProvider, validateLoginInputUseCaseProvider);
  }

  public static LoginUseCase newLoginUseCase(SessionRepository sessionRepository,
      ValidateLoginInputUseCase validateLoginInputUseCase) {
    return new LoginUseCase(sessionRepository, validateLoginInputUseCase);
  }
}
