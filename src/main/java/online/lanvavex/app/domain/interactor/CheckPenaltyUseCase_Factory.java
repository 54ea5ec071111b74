/*
 * Dagger factory for CheckPenaltyUseCase that holds a SessionRepository provider and builds a new
 * use case on every get() call.
 */
package online.lanvavex.app.domain.interactor;

import dagger.internal.Factory;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.SessionRepository;

public final class CheckPenaltyUseCase_Factory implements Factory<CheckPenaltyUseCase> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  public CheckPenaltyUseCase_Factory(Provider<SessionRepository> sessionRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public CheckPenaltyUseCase get() {
    return provideInstance(sessionRepositoryProvider);
  }

  public static CheckPenaltyUseCase provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider) {
    // provider.get() runs on each call, so whether use cases share one repository depends on how
    // that provider is scoped.
    return new CheckPenaltyUseCase(sessionRepositoryProvider.get());
  }

  public static CheckPenaltyUseCase_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new CheckPenaltyUseCase_Factory(sessionRepositoryProvider);
  }

  public static CheckPenaltyUseCase newCheckPenaltyUseCase(SessionRepository sessionRepository) {
    return new CheckPenaltyUseCase(sessionRepository);
  }
}
